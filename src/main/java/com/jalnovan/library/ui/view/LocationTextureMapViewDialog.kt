/*
 * Dialog built from two string arguments. newInstance stores the address and message under "addrs"
 * and "msg", and onCreateView shows the address first, at size 17, above the message. Two buttons
 * then call onGuideClick or onButtonClick on the listener.
 */
package com.jalnovan.library.ui.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalnovan.library.base.CBaseDialogFragment

/** Shows a waybill address and a message; "导航" asks the caller to start navigation. */
class LocationTextureMapViewDialog : CBaseDialogFragment() {
    private var listener: OnSelectListener? = null

    interface OnSelectListener {
        fun onButtonClick()
        fun onGuideClick()
    }

    fun setOnSelectListener(listener: OnSelectListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = column(inflater.context)
        layout.text(arguments?.getString("addrs"), 17f)
        layout.text(arguments?.getString("msg"))
        // With no listener set, both buttons do nothing.
        layout.buttons("导航" to { _: View -> listener?.onGuideClick() }, "确定" to { _: View -> listener?.onButtonClick() })
        return layout
    }

    companion object {
        @JvmStatic
        fun newInstance(addrs: String?, msg: String?): LocationTextureMapViewDialog {
            val f = LocationTextureMapViewDialog()
            // Either value may be null; it is stored as given and read back by onCreateView.
            f.arguments = Bundle().apply { putString("addrs", addrs); putString("msg", msg) }
            return f
        }
    }
}
