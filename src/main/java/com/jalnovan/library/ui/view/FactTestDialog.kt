/*
 * Tells the driver that face verification failed, showing the account, name and ID number passed
 * in through arguments. Its two buttons only call onDismiss or onCheck on the listener, and the
 * listener decides whether the dialog closes.
 */
package com.jalnovan.library.ui.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalnovan.library.base.CBaseDialogFragment

/**
 * Shown when face verification failed: names the driver and offers to go on (onCheck) or close
 * (onDismiss).
 */
class FactTestDialog : CBaseDialogFragment() {
    private var listener: OnCheckListener? = null

    interface OnCheckListener {
        fun onCheck()
        fun onDismiss()
    }

    fun setOnCheckListener(listener: OnCheckListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val args = arguments
        val layout = column(inflater.context)
        layout.text("人脸识别未通过", 17f)
        // A missing value prints as an empty string after its label, not as "null".
        layout.text("账号：${args?.getString("account") ?: ""}")
        layout.text("姓名：${args?.getString("name") ?: ""}")
        layout.text("身份证号：${args?.getString("identity") ?: ""}")
        // Both buttons only notify the listener; nothing here closes the dialog.
        layout.buttons("取消" to { _: View -> listener?.onDismiss() }, "继续" to { _: View -> listener?.onCheck() })
        return layout
    }

    companion object {
        @JvmStatic
        fun newInstance(account: String?, name: String?, identity: String?): FactTestDialog {
            val f = FactTestDialog()
            // These three keys must match the ones read in onCreateView.
            f.arguments = Bundle().apply {
                putString("account", account); putString("name", name); putString("identity", identity)
            }
            return f
        }
    }
}
