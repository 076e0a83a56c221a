/*
 * Dialog that lists the cars passed to getInstance. The list travels in the fragment arguments
 * under "cars", and onCreateView reads it back into a ListView of plate-and-brand rows. A tap
 * dismisses the dialog, then passes the row index and car to the listener set with
 * setOnSelectListener.
 */
package com.jalnovan.library.ui.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.jalnovan.library.base.CBaseDialogFragment
import com.jalnovan.library.entity.CpmttDriverCar

/** Lists the driver's cars by plate number; tapping one reports it and closes the dialog. */
class JalnovanSelectCarDialog : CBaseDialogFragment() {
    private var listener: OnSelectListener? = null

    interface OnSelectListener {
        fun onSelect(pos: Int, entity: CpmttDriverCar)
    }

    fun setOnSelectListener(listener: OnSelectListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A missing or non-list "cars" argument gives an empty list, so the dialog then shows only
        // its title.
        @Suppress("UNCHECKED_CAST")
        val cars = arguments?.getSerializable("cars") as? ArrayList<CpmttDriverCar> ?: arrayListOf()
        val ctx = inflater.context
        val layout = column(ctx)
        layout.text("选择车辆", 17f)
        val list = ListView(ctx)
        // A null plate or brand shows as blank text. Row i of the adapter is cars[i], which the
        // click handler relies on.
        list.adapter = ArrayAdapter(ctx, android.R.layout.simple_list_item_1, cars.map { "${it.plateNo ?: ""}  ${it.vehicleBrand ?: ""}" })
        list.setOnItemClickListener { _, _, position, _ ->
            dismissAllowingStateLoss()
            listener?.onSelect(position, cars[position])
        }
        layout.addView(list)
        return layout
    }

    companion object {
        @JvmStatic
        fun getInstance(cars: ArrayList<CpmttDriverCar>): JalnovanSelectCarDialog {
            val f = JalnovanSelectCarDialog()
            // The list is stored as a Serializable so it can be restored with the fragment's
            // arguments.
            f.arguments = Bundle().apply { putSerializable("cars", cars) }
            return f
        }
    }
}
