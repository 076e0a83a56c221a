/*
 * Adapts a list of CpmttDriverCar to ListView rows. It reuses a recycled row when the list offers
 * one and fills its plate, brand and load texts from the car at that position. The item id is
 * simply the position.
 */
package com.jalnovan.library.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.jalnovan.library.R
import com.jalnovan.library.entity.CpmttDriverCar

/** List rows of the driver's cars: plate number, brand/model and load. */
class JalnoVanCarInfoAdapter(context: Context, private val list: List<CpmttDriverCar>) : BaseAdapter() {
    private val inflater = LayoutInflater.from(context)

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): Any = list[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled view is reused as it is. Every text is overwritten below, so no values from
        // an older car remain.
        val view = convertView ?: inflater.inflate(R.layout.layout_jalnovan_car_item, parent, false)
        val car = list[position]
        view.findViewById<TextView>(R.id.tv_plate_no).text = car.plateNo
        view.findViewById<TextView>(R.id.tv_brand).text = car.vehicleBrand
        view.findViewById<TextView>(R.id.tv_load).text = car.carLoad
        return view
    }
}
