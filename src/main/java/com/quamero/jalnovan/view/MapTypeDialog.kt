/*
 * Presents a bottom menu built from a layout with three choices and a cancel row. Tapping a choice
 * passes its index, 0, 1 or 2, to the listener and closes the dialog. Cancel closes the dialog
 * without calling the listener.
 */
package com.quamero.jalnovan.view

import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentManager
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseDialogFragment
import com.quamero.jalnovan.interface_.OnMapSelectListener

class MapTypeDialog: BaseDialogFragment() {

    private var listener: OnMapSelectListener? = null

    private fun setOnMapSelectListener(listener: OnMapSelectListener) {
        this.listener = listener
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_map_select_menu
    }

    /**
     * Item rows map to indices in order: layout_item1 maps to 0, layout_item2 to 1 and
     * layout_item3 to 2.
     */
    override fun initViews(view: View) {
        getView()!!.findViewById<RelativeLayout>(R.id.layout_item1)
            .setOnClickListener {
                listener?.onSelect(0)
                dismissAllowingStateLoss()
            }
        getView()!!.findViewById<RelativeLayout>(R.id.layout_item2)
            .setOnClickListener {
                listener?.onSelect(1)
                dismissAllowingStateLoss()
            }
        getView()!!.findViewById<RelativeLayout>(R.id.layout_item3)
            .setOnClickListener {
                listener?.onSelect(2)
                dismissAllowingStateLoss()
            }

        getView()!!.findViewById<RelativeLayout>(R.id.layout_cancel)
            .setOnClickListener {
                dismissAllowingStateLoss()
            }
    }

    companion object {

        /**
         * Sets the listener before showing the dialog; the dialog itself is not returned to the
         * caller.
         */
        @JvmStatic
        fun showView(manager: FragmentManager, tag: String, listener: OnMapSelectListener) {
            val dialog = MapTypeDialog()
            dialog.setOnMapSelectListener(listener)
            dialog.show(manager, tag)
        }
    }
}
