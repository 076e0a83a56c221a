/*
 * Asks one fixed true/false safety question. It reports whether the chosen answer matches the
 * stored one and gives a separate "去学习" link. The question text and its answer both live in the
 * companion, so changing the question means changing the two together.
 */
package com.jalnovan.library.ui.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalnovan.library.base.CBaseDialogFragment

/**
 * A true/false safety question: the chosen answer is reported as right or wrong.
 */
class JalnoVanQuestionFragment : CBaseDialogFragment() {
    private var listener: OnQuestionSelectListener? = null

    interface OnQuestionSelectListener {
        fun onQuestionSelect(isTrue: Boolean)
        fun onTextGoClick()
    }

    fun setOnQuestionSelectListener(listener: OnQuestionSelectListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = column(inflater.context)
        layout.text("安全知识", 17f)
        layout.text(QUESTION)
        // 正确 reports ANSWER and 错误 reports its negation, so with ANSWER true, picking 正确 gives
        // isTrue = true and 错误 gives false.
        layout.buttons("正确" to { _: View -> listener?.onQuestionSelect(ANSWER) },
            "错误" to { _: View -> listener?.onQuestionSelect(!ANSWER) })
        // The view returned by text() is made clickable, and it reports a tap through
        // onTextGoClick.
        layout.text("去学习").setOnClickListener { listener?.onTextGoClick() }
        return layout
    }

    companion object {
        /**
         * ANSWER must agree with this statement, because isTrue is worked out from it.
         */
        private const val QUESTION = "驾驶员连续驾驶机动车超过4小时应停车休息，停车休息时间不少于20分钟。"
        private const val ANSWER = true

        @JvmStatic
        fun getInstance(): JalnoVanQuestionFragment = JalnoVanQuestionFragment()
    }
}
