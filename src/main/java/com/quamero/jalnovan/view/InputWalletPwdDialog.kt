/*
 * Collects a wallet password in a dialog and checks that the trimmed text is non-blank and at
 * least six characters long. It then hands an MD5 hash of that text to a listener. Callers go
 * through showView, which attaches the listener before showing; both buttons notify it and then
 * dismiss.
 */
package com.quamero.jalnovan.view

import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseDialogFragment
import com.quamero.jalnovan.interface_.OnWalletPwdListener
import com.quamero.jalnovan.utils.SafetyEduUtils

class InputWalletPwdDialog : BaseDialogFragment() {

    /**
     * Stays null unless set through showView; every callback uses a null-safe call, so without a
     * listener the buttons only dismiss.
     */
    private var listener: OnWalletPwdListener? = null

    companion object {
        @JvmStatic
        fun showView(manager: FragmentManager, tag: String, listener: OnWalletPwdListener) {
            val dialog = InputWalletPwdDialog()
            dialog.setOnWalletPwdListener(listener)
            dialog.show(manager, tag)
        }
    }

    override fun initViews(view: View) {
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            listener?.onCancel()
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            val etPwd = requireView().findViewById<EditText>(R.id.editPwd)
            val pwd = etPwd.text.toString()
            if (pwd.trim().isEmpty()) {
                Toast.makeText(requireActivity(), "请输入密码", Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }
            // Length is checked after trimming: "  abc12  " becomes "abc12", length 5, and is
            // rejected with a toast.
            if (pwd.trim().length < 6) {
                Toast.makeText(requireActivity(), "请输入正确密码", Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }
            // The hash is taken of the trimmed text, so leading or trailing spaces never change
            // what the listener receives.
            val md5 = SafetyEduUtils.md5(pwd.trim())
            listener?.onSelect(md5)
            // The state-loss variant lets the dismiss go through even if the host has already
            // saved its state.
            dismissAllowingStateLoss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_input_wallet_pwd_menu
    }

    private fun setOnWalletPwdListener(listener: OnWalletPwdListener) {
        this.listener = listener
    }
}
