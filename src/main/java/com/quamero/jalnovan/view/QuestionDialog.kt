/*
 * Shows one true/false safety question, picked at random from QUESTIONS, inside a ViewPager; once
 * answered, the dialog closes and reports whether the answer was right. showView stores the
 * listener before show, so it is in place by the time initViews wires the adapter's selection
 * callback and the question-bank text. Both callbacks read the listener at click time and do
 * nothing when it is null.
 */
package com.quamero.jalnovan.view

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.QuestionAdapter
import com.quamero.jalnovan.base.BaseDialogFragment
import com.quamero.jalnovan.entity.QuestionEntity
import com.quamero.jalnovan.interface_.OnQuestionSelectListener

/**
 * 安全答题弹窗：从题库中随机出一道判断题，作答后关闭并回调是否答对；“题库”按钮回调onQuestionBankClick
 */
class QuestionDialog : BaseDialogFragment() {
    private var listener: OnQuestionSelectListener? = null

    companion object {
        /**
         * 判断题题库，答案"Y"为正确、"N"为错误
         */
        val QUESTIONS = listOf(
            QuestionEntity("驾驶货车连续驾驶超过4小时，应停车休息不少于20分钟。", "Y", false),
            QuestionEntity("货物装载超出车厢长度时，可以不设置明显标志。", "N", false),
            QuestionEntity("雨雾天气行车应降低车速，加大跟车距离。", "Y", false),
            QuestionEntity("高速公路上错过出口时，可以倒车返回出口。", "N", false),
            QuestionEntity("出车前应检查轮胎、灯光、制动等安全状况。", "Y", false),
            QuestionEntity("疲劳时饮用功能饮料后即可继续长时间驾驶。", "N", false)
        )

        @JvmStatic
        fun showView(manager: FragmentManager, tag: String, listener: OnQuestionSelectListener): QuestionDialog {
            val dialog = QuestionDialog()
            dialog.listener = listener
            dialog.show(manager, tag)
            return dialog
        }
    }

    override fun getLayoutId(): Int = R.layout.layout_question_dialog

    override fun initViews(view: View) {
        // indices.random() picks uniformly from 0..5. The id is 1-based, so index 2 becomes id 3,
        // and it is written onto the shared entry in QUESTIONS itself.
        val index = QUESTIONS.indices.random()
        val question = QUESTIONS[index]
        question.id = index + 1
        val adapter = QuestionAdapter(childFragmentManager, listOf(question))
        // The dialog is dismissed before the result is reported, and dismissAllowingStateLoss does
        // not throw if the host's state was already saved.
        adapter.setOnSelectListener { _, isTure, _ ->
            dismissAllowingStateLoss()
            listener?.onQuestionSelectResult(isTure)
        }
        view.findViewById<ViewPager>(R.id.questionPager).adapter = adapter
        view.findViewById<TextView>(R.id.tv_question_bank).setOnClickListener {
            listener?.onQuestionBankClick()
        }
    }
}
