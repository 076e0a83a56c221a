/*
 * Shows a one-button tip dialog. showView stores the message in the arguments, attaches the
 * listener, shows the dialog and returns it to the caller. initViews reads the message back and
 * wires the confirm button to dismiss the dialog and notify the listener.
 */
package com.quamero.jalnovan.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseDialogFragment
import com.quamero.jalnovan.interface_.OnButtonClickListener

class TipsView : BaseDialogFragment() {
    private var listener: OnButtonClickListener? = null

    companion object{
        @JvmStatic
        fun showView(msg: String?,  manager: FragmentManager, tag: String,listener: OnButtonClickListener):TipsView {
            val view = TipsView()
            val bund = Bundle()
            bund.putString("msg", msg)
            view.arguments = bund
            view.setOnAcceptAgreListener(listener)
            view.show(manager, tag)
            return view
        }
    }

    private fun setOnAcceptAgreListener(listener: OnButtonClickListener) {
        this.listener = listener
    }

    override fun getLayoutId(): Int = R.layout.layout_tips

    override fun initViews(view: View) {
        val msg = requireArguments().getString("msg")
        // A null or empty message leaves the layout's default text in place.
        if (!msg.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_msg).text = msg
        }
        // Confirm dismisses the dialog only when a listener is set; otherwise the tap is ignored.
        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener { if (listener != null) {
            dismissAllowingStateLoss()
            listener!!.onPositiveClick()
        } }
    }
}
