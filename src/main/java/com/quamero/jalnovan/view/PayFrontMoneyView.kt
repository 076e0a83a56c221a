/*
 * Shows a payment confirmation dialog with an amount and a message taken from fragment arguments,
 * plus an agreement checkbox that must be ticked before confirming. The companion showView builds
 * the argument bundle, attaches the OnPayResultListener and shows the dialog. initViews then reads
 * those arguments, fills in the texts and wires the buttons, which report back through the
 * listener.
 */
package com.quamero.jalnovan.view

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.quamero.jalnovan.R
import com.quamero.jalnovan.activity.CommonAgreActivity
import com.quamero.jalnovan.base.BaseDialogFragment
import com.quamero.jalnovan.interface_.OnPayResultListener
import com.quamero.jalnovan.utils.showToast

class PayFrontMoneyView : BaseDialogFragment() {

    /**
     * Set only through setOnPayResultListener, so it lives in this field and not in the arguments
     * bundle.
     */
    private var listener: OnPayResultListener? = null

    override fun getLayoutId(): Int = R.layout.layout_pay_frontmoney_tips


    override fun initViews(view: View) {
        val msg = requireArguments().getString("msg")
        val money = requireArguments().getString("money")
        // An empty or missing money leaves the layout's default text in place; for example,
        // "12.50" is shown as "12.50 元".
        if (!money.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_money).text = "$money 元"
        }
        requireView().findViewById<TextView>(R.id.tv_msg).text = msg

        val text: String = requireView().findViewById<TextView>(R.id.tv_xy_tips).text.toString()
        val spannableString = SpannableString(text)
        // Colours the tips text from character 7 to its end, so that text must have at least 7
        // characters or setSpan throws.
        val recordIndex = 7
        spannableString.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.login_register_text_clolor)),
            recordIndex,
            text.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        requireView().findViewById<TextView>(R.id.tv_xy_tips).text = spannableString



        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // With no listener attached, tapping confirm does nothing and the dialog stays open.
            if (listener != null) {
                if (!requireView().findViewById<CheckBox>(R.id.checkBox).isChecked) {
                    showToast("请勾选《货物运输协议》")
                    return@setOnClickListener
                }
                // The dialog is dismissed before the listener is notified, so confirm runs after
                // the dialog has been asked to close.
                dismissAllowingStateLoss()
                listener!!.confirm()
            }
        }
        // Cancel closes the dialog even when no listener is attached.
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
            listener?.cancel()
        }
        // Tapping the tips text opens the agreement page, passing an empty string as the second
        // value.
        requireView().findViewById<TextView>(R.id.tv_xy_tips).setOnClickListener {
            CommonAgreActivity.startAction(
                requireActivity(),
                "货物运输协议", ""
            )
        }
    }

    fun setOnPayResultListener(lis: OnPayResultListener) {
        this.listener = lis
    }

    companion object {
        @JvmStatic
        fun showView(
            msg: String,
            money: String,
            manager: FragmentManager,
            tag: String,
            listener: OnPayResultListener
        ) {
            val payView = PayFrontMoneyView()
            val bundle = Bundle()
            bundle.putString("msg", msg)
            bundle.putString("money", money)
            payView.arguments = bundle
            payView.setOnPayResultListener(listener)
            payView.show(manager, tag)
        }
    }
}
