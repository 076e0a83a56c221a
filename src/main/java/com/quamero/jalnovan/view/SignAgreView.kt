/*
 * Shows a dialog with an agreement message, confirm and cancel buttons and a preview row. showView
 * puts the message and an agreement type into the fragment arguments and attaches the listener
 * before showing. initViews reads both back once the view exists. Confirm and cancel dismiss the
 * dialog and notify the listener, and the preview row opens a contract page in CommonAgreActivity
 * chosen by type.
 */
package com.quamero.jalnovan.view

import android.os.Bundle
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.quamero.jalnovan.R
import com.quamero.jalnovan.activity.CommonAgreActivity
import com.quamero.jalnovan.base.BaseDialogFragment
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.utils.showToast

class SignAgreView : BaseDialogFragment() {

    private var listener: OnAcceptAgreListener? = null

    /**
     * Agreement type read from the arguments in initViews; 0, 1 and 2 each select a contract page,
     * and any other value selects none.
     */
    private var type = 0

    companion object {
        @JvmStatic
        fun showView(msg: String,type:Int,manager: FragmentManager, tag: String, listener: OnAcceptAgreListener) {
            val view = SignAgreView()
            val bund = Bundle()
            bund.putString("msg", msg)
            bund.putInt("type",type)
            view.arguments = bund
            view.setOnAcceptAgreListener(listener)
            view.show(manager, tag)
        }
    }

    private fun setOnAcceptAgreListener(listener: OnAcceptAgreListener) {
        this.listener = listener
    }

    override fun getLayoutId(): Int = R.layout.layout_sign_agre_tips

    override fun initViews(view: View) {
        val msg_text = requireView().findViewById<TextView>(R.id.tv_msg)
        // Lets a long message scroll inside the text view instead of being cut off.
        msg_text.movementMethod = ScrollingMovementMethod()
        val msg = requireArguments().getString("msg")
        type = requireArguments().getInt("type",0)
        // A missing or empty message keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(msg)) {
            requireView().findViewById<TextView>(R.id.tv_msg).text = msg
        }
        // With no listener set, confirm does nothing and the dialog stays open.
        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener { if (listener != null) {
            dismissAllowingStateLoss()
            listener!!.onSelect()
        } }
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
            listener?.onCancel()
        }
        requireView().findViewById<RelativeLayout>(R.id.layout_praview_agre).setOnClickListener {
              // contract template page for the agreement type
              val path = when(type){
                  0-> "file:///android_asset/contract_driver.html"
                  1-> "file:///android_asset/contract_driver_wt.html"
                  2-> "https://contracts.example/cooperation_agreement.html"
                  else->null
              }
            // For a type outside 0 to 2 the path is null, so a toast is shown instead of opening a
            // page.
            if (!TextUtils.isEmpty(path)){
                CommonAgreActivity.startAction(requireActivity(),"合同模版信息",path!!)
            }else{
                showToast("地址为空")
            }

        }
    }
}
