/*
 * Shows a confirm/cancel message dialog whose texts travel in the fragment arguments and whose
 * result goes to an OnAcceptAgreListener. Each showView overload builds a new instance, stores
 * msg, title and button texts in a Bundle, sets the listener and shows the dialog under the given
 * tag. initViews later reads those arguments back, overwrites only the non-empty texts and
 * attaches click handlers that dismiss and call back.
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
 *退出app
 **/
class DialogView : BaseDialogFragment() {

    /**
     * 确认退出app回调
     */
    private var listener: OnAcceptAgreListener? = null

    /**
     * The listener is kept only in this field, not in the arguments. After the system recreates
     * the fragment it is null, confirm stops responding and cancel only dismisses.
     */
    private fun setOnAcceptAgreListener(listener: OnAcceptAgreListener?) {
        this.listener = listener
    }

    /**
     * This overload lets callers change the title and button texts through default parameters. The
     * overload below always stores the fixed defaults.
     */
    companion object {
        /**
         * 可自定义标题和按钮文字
         */
        @JvmStatic
        fun showView(
            title: String = "提示", msg: String,
            cancelText: String = "取消", confirmText: String = "确定",
            manager: FragmentManager, tag: String,
            listener: OnAcceptAgreListener
        ) {
            val dialog = DialogView()
            val bundle = Bundle()
            bundle.putString("msg", msg)
            bundle.putString("title", title)
            bundle.putString("cancelText", cancelText)
            bundle.putString("confirmText", confirmText)
            // Arguments must be set before show, since initViews reads them with requireArguments,
            // which throws when none were set.
            dialog.setArguments(bundle)
            dialog.setOnAcceptAgreListener(listener)
            dialog.show(manager, tag)
        }

        @JvmStatic
        fun showView(
            msg: String, manager: FragmentManager,
            tag: String, listener: OnAcceptAgreListener
        ) {
            val view = DialogView()
            val bundle = Bundle()
            bundle.putString("msg", msg)
            bundle.putString("title", "提示")
            bundle.putString("cancelText", "取消")
            bundle.putString("confirmText", "确定")
            view.setArguments(bundle)
            view.setOnAcceptAgreListener(listener)
            view.show(manager, tag)
        }
    }

    override fun initViews(view: View) {
        val text = requireView().findViewById<TextView>(R.id.tv_msg)
        // ScrollingMovementMethod lets a long message scroll inside the TextView instead of being
        // cut off.
        text.movementMethod = ScrollingMovementMethod() //设置滚动

        val msg = requireArguments().getString("msg")
        val title = requireArguments().getString("title")
        val cancelText = requireArguments().getString("cancelText")
        val confirmText = requireArguments().getString("confirmText")

        // Null or empty values leave the text defined in layout_exit in place.
        if (!msg.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_msg).text = msg
        }
        if (!title.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_title).text = title
        }
        if (!cancelText.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_cancel).text = cancelText
        }
        if (!confirmText.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_confirm).text = confirmText
        }

        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // With no listener, a confirm tap does nothing, not even dismiss. With one, the
                // dialog is dismissed first and onSelect runs after.
                listener?.let {
                    dismissAllowingStateLoss()
                    it.onSelect()
                }
            }
        })
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Cancel always dismisses, whether or not a listener is set.
                // dismissAllowingStateLoss does not throw if the host state has already been
                // saved.
                dismissAllowingStateLoss()
                listener?.onCancel()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_exit
    }
}
