/*
 * Shows a report dialog with two text options and a close icon. Choosing an option sends a code to
 * the listener and closes the dialog: tv_dy_report sends 1 and tv_qz_report sends 2. The close
 * icon dismisses without any callback.
 */
package com.quamero.jalnovan.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseDialogFragment
import com.quamero.jalnovan.interface_.OnPartyReportListener

class PartyReportView : BaseDialogFragment(){
    /**
     * Set only through showView before the dialog is shown; if it is null, the option clicks just
     * dismiss.
     */
    private var listener : OnPartyReportListener? = null
    override fun getLayoutId(): Int {
        return R.layout.layout_party_report
    }

    private fun setOnPartyReportListener(listener: OnPartyReportListener){
        this.listener = listener
    }

    override fun initViews(view: View) {
        requireView().findViewById<ImageView>(R.id.img_close).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tv_dy_report).setOnClickListener {
            listener?.onSelect(1)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tv_qz_report).setOnClickListener {
            listener?.onSelect(2)
            dismissAllowingStateLoss()
        }
    }

    companion object {
        @JvmStatic
        fun showView(
            manager: FragmentManager, tag: String,
            listener: OnPartyReportListener
        ) {
            val view = PartyReportView()
            // The listener is attached before show, so it is already in place when initViews wires
            // the clicks.
            view.setOnPartyReportListener(listener)
            view.show(manager, tag)
        }
    }
}
