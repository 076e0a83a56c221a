/*
 * Shows a read-only dialog with an account, name, identity and error message passed through
 * fragment arguments. showView packs the four strings into a Bundle and shows a new instance.
 * initViews copies each present value into its TextView, and the single button only dismisses.
 */
package com.quamero.jalnovan.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseDialogFragment

/**
 * 显示姓名、账号、身份和错误信息的弹框
 **/
class FactTestDialog : BaseDialogFragment() {

    companion object {
        @JvmStatic
        fun showView(manager: FragmentManager, tag: String, account: String,
                     name: String, identity: String, errorMsg: String) {
            val view = FactTestDialog()
            val bundle = Bundle()
            bundle.putString("account", account)
            bundle.putString("name", name)
            bundle.putString("identity", identity)
            bundle.putString("errorMsg", errorMsg)
            view.setArguments(bundle)
            view.show(manager, tag)
        }
    }
    override fun initViews(view: View) {
        // arguments may be null here, so each value is read with a safe call. A missing Bundle or
        // key leaves that TextView with its layout text.
        val accountV = arguments?.getString("account")
        val name = arguments?.getString("name")
        val identity = arguments?.getString("identity")
        val errorMsg = arguments?.getString("errorMsg")
        name?.let {
            requireView().findViewById<TextView>(R.id.tv_name).text = it
        }
        accountV?.let {
            requireView().findViewById<TextView>(R.id.tv_account).text = it
        }
        identity?.let {
            requireView().findViewById<TextView>(R.id.tv_identity).text = it
        }
        errorMsg?.let {
            requireView().findViewById<TextView>(R.id.tv_msg).text = it
        }
        // No result is reported. The button just closes the dialog, and it still works after state
        // has been saved.
        requireView().findViewById<TextView>(R.id.roundbutton)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismissAllowingStateLoss()
                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_face_test
    }
}
