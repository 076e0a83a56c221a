/*
 * Shows the title and content of an AppCommonPushRes passed through the arguments. Two buttons
 * report onCancel or onSelect to an OnAcceptAgreListener kept in a field.
 */
package com.quamero.jalnovan.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseDialogFragment
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.logic.model.AppCommonPushRes

class AppPushMsgDialog : BaseDialogFragment() {

    private var listener: OnAcceptAgreListener? = null
    companion object {
        @JvmStatic
        fun showView(
            manager: FragmentManager,
            entity: AppCommonPushRes,
            tag: String?,
            listener: OnAcceptAgreListener
        ) {
            val dialog = AppPushMsgDialog()
            val bundle = Bundle()
            bundle.putParcelable("entity", entity)
            dialog.arguments = bundle
            dialog.setOnAcceptAgreListener(listener)
            // Unlike the tag in the other dialogs' showView, this tag may be null.
            dialog.show(manager, tag)
        }
    }

    private fun setOnAcceptAgreListener(listener: OnAcceptAgreListener) {
        this.listener = listener
    }

    override fun initViews(view: View) {

        // With no arguments, neither the texts nor the click handlers are set, so neither button
        // reacts. If the entity is missing, both texts are left empty.
        arguments?.let { args ->
            val entity = args.getParcelable<AppCommonPushRes>("entity")
            requireView().findViewById<TextView>(R.id.tv_title).text = entity?.pushTitle
            requireView().findViewById<TextView>(R.id.tv_content).text = entity?.pushContent
            requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                // Both buttons dismiss before the listener runs, with or without a listener (a
                // dialog restored after rotation has none).
                dismissAllowingStateLoss()
                listener?.onCancel()
            }
            requireView().findViewById<TextView>(R.id.tv_select).setOnClickListener {
                dismissAllowingStateLoss()
                if (listener != null) {
                    listener?.onSelect()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_app_push_msg
    }
}
