/*
 * Collects a numeric wallet password of exactly six digits and passes it to onOrder. Cancel closes
 * the dialog itself, but after a valid entry closing is up to the listener.
 */
package com.jalnovan.library.ui.view

import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import com.jalnovan.library.base.CBaseDialogFragment

/** Asks for the 6-digit wallet password and hands it to onOrder. */
class InputPsdDialog : CBaseDialogFragment() {
    private var listener: OnOrderListener? = null

    interface OnOrderListener {
        fun onOrder(psd: String)
    }

    fun setOnOrderListener(listener: OnOrderListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val ctx = inflater.context
        val layout = column(ctx)
        layout.text("请输入钱包密码", 17f)
        val edit = EditText(ctx)
        // The number-password input type gives a digit keyboard and masks what is typed.
        edit.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        // The filter caps entry at 6 characters, so together with the length check below only
        // exactly 6 digits ever reach onOrder.
        edit.filters = arrayOf(InputFilter.LengthFilter(6))
        layout.addView(edit)
        layout.buttons("取消" to { _: View -> dismissAllowingStateLoss() }, "确定" to { _: View ->
            val psd = edit.text.toString()
            // Input that is too short, such as "12345", shows a toast and leaves the dialog open
            // for another try.
            if (psd.length < 6) {
                Toast.makeText(ctx, "请输入6位密码", Toast.LENGTH_SHORT).show()
            } else {
                // The dialog is not dismissed here, so the listener must close it.
                listener?.onOrder(psd)
            }
        })
        return layout
    }

    companion object {
        @JvmStatic
        fun getInstance(): InputPsdDialog = InputPsdDialog()
    }
}
