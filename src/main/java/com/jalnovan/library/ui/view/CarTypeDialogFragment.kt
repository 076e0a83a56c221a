/*
 * Shows the name of a car type, taken from a serialized CarTypeEntity argument, in a dialog closed
 * by its single button.
 */
package com.jalnovan.library.ui.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalnovan.library.base.CBaseDialogFragment
import com.jalnovan.library.entity.CarTypeEntity

/** Tips about the selected car type (its name); closed by its button. */
class CarTypeDialogFragment : CBaseDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A missing argument or a null entity leaves the name line empty rather than failing.
        val entity = arguments?.getSerializable("entity") as CarTypeEntity?
        val layout = column(inflater.context)
        layout.text("车辆类型", 17f)
        layout.text(entity?.typeName ?: "")
        // dismissAllowingStateLoss does not throw if the click comes after the host saved its
        // state.
        layout.buttons("知道了" to { _: View -> dismissAllowingStateLoss() })
        return layout
    }

    companion object {
        @JvmStatic
        fun getInstance(entity: CarTypeEntity?): CarTypeDialogFragment {
            val f = CarTypeDialogFragment()
            // The key "entity" must match the one read in onCreateView.
            f.arguments = Bundle().apply { putSerializable("entity", entity) }
            return f
        }
    }
}
