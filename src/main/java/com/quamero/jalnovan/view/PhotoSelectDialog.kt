/*
 * Shows a menu with two choice rows that report a code through OnPhotoSelectListener and a cancel
 * row that only closes the dialog. showView attaches the listener before showing, because the
 * private setter is the only way to set it.
 */
package com.quamero.jalnovan.view

import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentManager
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseDialogFragment
import com.quamero.jalnovan.interface_.OnPhotoSelectListener

class PhotoSelectDialog : BaseDialogFragment() {

    private var listener: OnPhotoSelectListener? = null
    /**
     * Code passed for the first row; DEFAULT_ALBNU (1) is passed for the second row.
     */
    private var DEFAULE_TAKE = 0
    private val DEFAULT_ALBNU = 1

    override fun getLayoutId(): Int = R.layout.layout_photo_select_menu

    private fun setOnPhotoSelectListener(listener: OnPhotoSelectListener) {
        this.listener = listener
    }

    override fun initViews(view: View) {

        requireView().findViewById<RelativeLayout>(R.id.layout_item1).setOnClickListener {
            // The callback runs before dismissal, and the dialog closes even when no listener is
            // attached.
            if (listener != null) {
                listener!!.onSelect(DEFAULE_TAKE)
            }
            dismissAllowingStateLoss()
        }
        requireView().findViewById<RelativeLayout>(R.id.layout_item2).setOnClickListener {
            if (listener != null) {
                listener!!.onSelect(DEFAULT_ALBNU)
            }
            dismissAllowingStateLoss()
        }
        // Closes without any callback, so the listener is never told about a cancel.
        requireView().findViewById<RelativeLayout>(R.id.layout_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }

    }

    companion object {
        @JvmStatic
        fun showView(manager: FragmentManager, tag: String, listener: OnPhotoSelectListener) {
            val dialog = PhotoSelectDialog()
            dialog.setOnPhotoSelectListener(listener)
            dialog.show(manager, tag)
        }

    }
}
