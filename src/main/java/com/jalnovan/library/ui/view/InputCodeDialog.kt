/*
 * Warns that the withdrawal account differs from the signed account and shows the amount passed in
 * as a string. Confirm and cancel go to the listener, which decides what happens next, including
 * closing the dialog.
 */
package com.jalnovan.library.ui.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalnovan.library.base.CBaseDialogFragment

/**
 * Tells that the withdrawal account differs from the signed one, with the amount; OK goes on to
 * re-signing, cancel stops.
 */
class InputCodeDialog : CBaseDialogFragment() {
    private var listener: OnDialogClickListener? = null

    interface OnDialogClickListener {
        fun onClickOk()
        fun onClickCancel()
    }

    fun setOnDialogClickListener(listener: OnDialogClickListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = column(inflater.context)
        layout.text("提现确认", 17f)
        // The amount is shown as given, with no formatting; a null amount leaves a blank before 元.
        layout.text("提现金额：${arguments?.getString("money") ?: ""} 元")
        layout.text("提现账户与签约账户不一致")
        // The buttons only notify the listener and never dismiss the dialog.
        layout.buttons("取消" to { _: View -> listener?.onClickCancel() }, "确定" to { _: View -> listener?.onClickOk() })
        return layout
    }

    companion object {
        @JvmStatic
        fun newInstance(money: String?): InputCodeDialog {
            val f = InputCodeDialog()
            // The key "money" must match the one read in onCreateView.
            f.arguments = Bundle().apply { putString("money", money) }
            return f
        }
    }
}
