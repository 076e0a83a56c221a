/*
 * Asks the user to accept the user agreement and privacy policy. The dialog cannot be cancelled,
 * so the only way out is to agree or decline, each reported to the listener. Neither button closes
 * the dialog here.
 */
package com.jalnovan.library.ui.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalnovan.library.base.CBaseDialogFragment

/** Asks the user to accept the privacy agreement: onSelect accepts, onCancel declines. */
class JalnoVanPrivacyAgreDialog : CBaseDialogFragment() {
    private var listener: OnSelectListener? = null

    interface OnSelectListener {
        fun onSelect()
        fun onCancel()
    }

    fun setOnSelectListener(listener: OnSelectListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so that back presses and touches outside the dialog cannot close it
        // without an answer.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = column(inflater.context)
        layout.text("用户协议与隐私政策", 17f)
        layout.text("请阅读并同意用户协议与隐私政策后使用本应用。")
        // These buttons only notify the listener, so the caller must dismiss the dialog or quit as
        // the choice requires.
        layout.buttons("不同意" to { _: View -> listener?.onCancel() }, "同意" to { _: View -> listener?.onSelect() })
        return layout
    }

    companion object {
        @JvmStatic
        fun newInstance(): JalnoVanPrivacyAgreDialog = JalnoVanPrivacyAgreDialog()
    }
}
