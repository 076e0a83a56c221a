/*
 * Shows a three-option menu with a cancel row. Each option sends its own fixed code to an
 * OnPhotoSelectListener and then closes the dialog. showView attaches the listener before showing,
 * so the codes reach the caller.
 */
package com.quamero.jalnovan.view

import android.view.View
import android.widget.RelativeLayout

import androidx.fragment.app.FragmentManager

import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseDialogFragment
import com.quamero.jalnovan.interface_.OnPhotoSelectListener

import kotlin.jvm.JvmStatic

class UserClickDialog : BaseDialogFragment() {

    /**
     * Code for the first row, 0; unlike the other two codes it is a var, though nothing here
     * changes it.
     */
    private var DEFAULE_TAKE = 0
    private var listener: OnPhotoSelectListener? = null

    private val DEFAULT_ALBNU = 1
    private val DEFAULT_USER = 2

    private fun setOnPhotoSelectListener(listener: OnPhotoSelectListener) {
        this.listener = listener
    }

    override fun getLayoutId() = R.layout.layout_myinfo_select_menu

    /**
     * The rows map in order to the codes 0, 1 and 2; cancel dismisses without calling the
     * listener.
     */
    override fun initViews(view: View) {
        requireView().findViewById<RelativeLayout>(R.id.layout_item1).setOnClickListener {
            this.listener?.onSelect(DEFAULE_TAKE)
            dismissAllowingStateLoss()
        }

        requireView().findViewById<RelativeLayout>(R.id.layout_item2).setOnClickListener {
            this.listener?.onSelect(DEFAULT_ALBNU)
            dismissAllowingStateLoss()
        }

        // Sends code 2 to the listener and closes the dialog.
        requireView().findViewById<RelativeLayout>(R.id.layout_item3).setOnClickListener {
            this.listener?.onSelect(DEFAULT_USER)
            dismissAllowingStateLoss()
        }

        requireView().findViewById<RelativeLayout>(R.id.layout_cancel).setOnClickListener {
            this.dismissAllowingStateLoss()
        }
    }

    companion object {

        @JvmStatic
        fun showView(
            manager: FragmentManager,
            tag: String,
            listener: OnPhotoSelectListener
        ) {
            val dialog = UserClickDialog()
            // The listener is kept only in this instance's field; nothing is put in the arguments.
            dialog.setOnPhotoSelectListener(listener)
            dialog.show(manager, tag)
        }
    }
}
