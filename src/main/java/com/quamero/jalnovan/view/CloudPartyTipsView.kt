/*
 * Shows a one-button notice dialog whose message is passed through the "msg" argument. showView
 * stores the message in a Bundle, shows the fragment and returns it. initViews copies the message
 * into the layout and closes the dialog on OK.
 */
package com.quamero.jalnovan.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseDialogFragment

/**
 * 提示信息Dialog
 */
class CloudPartyTipsView : BaseDialogFragment() {
    override fun getLayoutId(): Int {
        return R.layout.layout_cloud_party_tips
    }

    override fun initViews(view: View) {
        val msg = requireArguments().getString("msg")
        // A null or empty message leaves the layout's own text in place.
        if (!msg.isNullOrEmpty()){
            requireView().findViewById<TextView>(R.id.tv_msg).text = msg
        }
        requireView().findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            // Closing still works after the host's state has been saved, because loss of state is
            // allowed here.
            dismissAllowingStateLoss()
        }
    }


    companion object{
        @JvmStatic
        fun showView(msg:String, manager:FragmentManager, tag:String): CloudPartyTipsView {
            val dialogFragment = CloudPartyTipsView()
            val bundle = Bundle()
            bundle.putString("msg",msg)
            dialogFragment.arguments = bundle
            dialogFragment.show(manager,tag)

            // Returns the same instance that was passed to show.
            return dialogFragment
        }
    }
}
