/*
 * Shows a scrollable tips dialog whose text comes from the "msg" argument and reports the user's
 * choice. showView builds the fragment, puts the message in its arguments and sets the listener
 * before showing it. initViews then reads both to wire the confirm and cancel buttons.
 */
package com.quamero.jalnovan.view

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseDialogFragment
import com.quamero.jalnovan.interface_.OnAcceptAgreListener

/**
 * 凭证提示Dialog
 */
class CertificatesDialog : BaseDialogFragment() {

    /**
     * Kept only in memory, not in the arguments, so while it is null both buttons do nothing.
     */
    private var listener: OnAcceptAgreListener? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_certificates_tips
    }

    private fun setOnAcceptAgreListener(listener: OnAcceptAgreListener) {
        this.listener = listener
    }


    override fun initViews(view: View) {
        // Lets long text scroll inside the TextView itself.
        requireView().findViewById<TextView>(R.id.tv_tips).movementMethod = ScrollingMovementMethod()
        val msg = requireArguments().getString("msg")
        // A null or empty message leaves the text set in the layout.
        if (!msg.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_tips).text = msg
        }
        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // Dismisses first, then calls back. With no listener the tap leaves the dialog open.
            listener?.run {
                dismissAllowingStateLoss()
                onSelect()
            }
        }
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            listener?.run {
                dismissAllowingStateLoss()
                onCancel()
            }
        }
    }

    companion object {
        @JvmStatic
        fun showView(
            msg: String,
            manager: FragmentManager,
            tag: String,
            listener: OnAcceptAgreListener
        ) {
            val dialogFragment = CertificatesDialog()
            val bundle = Bundle()
            bundle.putString("msg", msg)
            dialogFragment.arguments = bundle
            // Set before show, so the listener is already present when initViews wires the
            // buttons.
            dialogFragment.setOnAcceptAgreListener(listener)
            dialogFragment.show(manager, tag)
        }
    }

}
