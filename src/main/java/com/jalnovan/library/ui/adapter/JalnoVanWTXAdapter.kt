/*
 * Fills one layout_wtx_item row per WTXEntity and reuses recycled rows. Each row shows the
 * customer name, the start place as city and area, the accept date and the amount with the 元
 * suffix.
 */
package com.jalnovan.library.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.jalnovan.library.R
import com.jalnovan.library.entity.WTXEntity

/** List rows (layout_wtx_item) of the waybills whose freight is not withdrawn yet. */
class JalnoVanWTXAdapter(context: Context, private val list: List<WTXEntity>) : BaseAdapter() {
    private val inflater = LayoutInflater.from(context)

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): Any = list[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: inflater.inflate(R.layout.layout_wtx_item, parent, false)
        val entity = list[position]
        view.findViewById<TextView>(R.id.tv_hwmc).text = entity.customerName
        // City and area are joined by a hyphen: a city A and an area B give "A-B".
        view.findViewById<TextView>(R.id.tv_start).text = "${entity.fromCity}-${entity.fromArea}"
        // The type text is always blanked, so a recycled row never keeps an older value.
        view.findViewById<TextView>(R.id.tv_type).text = ""
        view.findViewById<TextView>(R.id.tv_time).text = entity.acceptDate
        view.findViewById<TextView>(R.id.tv_zc).text = "${entity.money} 元"
        return view
    }
}
