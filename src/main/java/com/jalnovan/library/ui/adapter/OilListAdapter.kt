/*
 * Binds OilEntity rows with name, address and a distance. The distance is computed from the
 * lat/lon strings given at construction or through setDatas, which replaces the list and the
 * position together and redraws. Each row takes two taps: a tap on the row goes to onItemClick and
 * a tap on the map view goes to onMapClick, both only when a listener is set.
 */
package com.jalnovan.library.ui.adapter

import android.content.Context
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalnovan.library.R
import com.jalnovan.library.entity.OilEntity

/**
 * Rows of filling stations: name, address and the distance from the located point (lat/lon);
 * the row opens the details, the map button asks for navigation.
 */
class OilListAdapter(context: Context, private var list: List<OilEntity>, private var lat: String?, private var lon: String?) :
    RecyclerView.Adapter<OilListAdapter.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    private var listener: OnItemBtnClickListener? = null

    interface OnItemBtnClickListener {
        fun onItemClick(pos: Int, entity: OilEntity)
        fun onMapClick(pos: Int, entity: OilEntity)
    }

    fun setOnItemBtnClickListener(listener: OnItemBtnClickListener) {
        this.listener = listener
    }

    /**
     * The coordinates are updated along with the list, so the distances are computed again at the
     * next bind.
     */
    fun setDatas(list: List<OilEntity>, lat: String?, lon: String?) {
        this.list = list
        this.lat = lat
        this.lon = lon
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.layout_jalnovan_oil_item, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val entity = list[position]
        holder.name.text = entity.stationname
        holder.address.text = entity.address
        holder.distance.text = distance(entity)
        holder.itemView.setOnClickListener { listener?.onItemClick(position, entity) }
        holder.map.setOnClickListener { listener?.onMapClick(position, entity) }
    }

    private fun distance(entity: OilEntity): String {
        // A missing or unparseable coordinate on either side leaves the distance text empty
        // instead of failing.
        val fromLat = lat?.toDoubleOrNull() ?: return ""
        val fromLon = lon?.toDoubleOrNull() ?: return ""
        val toLat = entity.lat?.toDoubleOrNull() ?: return ""
        // Stations store their longitude in lng.
        val toLon = entity.lng?.toDoubleOrNull() ?: return ""
        val result = FloatArray(1)
        // Location.distanceBetween writes the distance in metres into result[0].
        Location.distanceBetween(fromLat, fromLon, toLat, toLon, result)
        // Metres become kilometres with one decimal: 12340 m gives 12.34, shown as "12.3km".
        return String.format("%.1fkm", result[0] / 1000f)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_name)
        val address: TextView = view.findViewById(R.id.tv_address)
        val distance: TextView = view.findViewById(R.id.tv_distance)
        val map: View = view.findViewById(R.id.tv_map)
    }
}
