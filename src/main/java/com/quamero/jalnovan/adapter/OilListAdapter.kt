/*
 * Binds each OilEntity to a row and hands row and map-button taps to the listener with the
 * position and entity. The origin coordinates arrive as text in the constructor or in setData,
 * which replaces the list and origin together and redraws every row. distanceText parses the
 * origin and the station's lat and lng, then measures the distance with Location.distanceBetween.
 */
package com.quamero.jalnovan.adapter

import android.content.Context
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quamero.jalnovan.R
import com.quamero.jalnovan.entity.OilEntity

/**
 * Rows of fuel stations: logo, name, address and the distance from the given position (lat/lon
 * as text; no distance is shown while either is unknown). A row tap calls onItemClick, the map
 * button calls onMapClick.
 */
class OilListAdapter(
    private val context: Context,
    private var list: List<OilEntity>,
    private var lat: String?,
    private var lon: String?
) : RecyclerView.Adapter<OilListAdapter.ItemHolder>() {

    private var listener: OnItemBtnClickListener? = null

    interface OnItemBtnClickListener {
        fun onItemClick(pos: Int, entity: OilEntity?)
        fun onMapClick(pos: Int, entity: OilEntity?)
    }

    fun setOnItemClickListener(listener: OnItemBtnClickListener) {
        this.listener = listener
    }

    /**
     * Used when the station list or the origin changes; both are kept until the next call.
     */
    fun setData(list: List<OilEntity>, lat: String?, lon: String?) {
        this.list = list
        this.lat = lat
        this.lon = lon
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder =
        ItemHolder(LayoutInflater.from(context).inflate(R.layout.layout_oil_item, parent, false))

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val oil = list[position]
        holder.tvName.text = oil.stationname
        holder.tvAddress.text = oil.address
        holder.tvDistance.text = distanceText(oil)
        if (!oil.logo.isNullOrEmpty()) {
            Glide.with(context).load(oil.logo).into(holder.imgLogo)
        }
        // The listener receives the entity captured at bind time together with its position.
        holder.itemView.setOnClickListener { listener?.onItemClick(position, oil) }
        holder.tvMap.setOnClickListener { listener?.onMapClick(position, oil) }
    }

    private fun distanceText(oil: OilEntity): String {
        // If any of the four values is null or not a number, such as "" or "abc", the distance is
        // empty.
        val fromLat = lat?.toDoubleOrNull() ?: return ""
        val fromLon = lon?.toDoubleOrNull() ?: return ""
        val toLat = oil.lat?.toDoubleOrNull() ?: return ""
        val toLon = oil.lng?.toDoubleOrNull() ?: return ""
        val result = FloatArray(1)
        // distanceBetween writes the distance in metres into result[0].
        Location.distanceBetween(fromLat, fromLon, toLat, toLon, result)
        val meters = result[0]
        // From 1000 m up the distance shows in kilometres with one decimal, so 1534 m gives
        // "1.5km". Below that it shows whole metres, so 812.7 m gives "812m".
        return if (meters >= 1000) String.format("%.1fkm", meters / 1000) else "${meters.toInt()}m"
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgLogo: ImageView = view.findViewById(R.id.img_logo)
        val tvName: TextView = view.findViewById(R.id.tv_name)
        val tvAddress: TextView = view.findViewById(R.id.tv_address)
        val tvDistance: TextView = view.findViewById(R.id.tv_distance)
        val tvMap: TextView = view.findViewById(R.id.tv_map)
    }
}
