/*
 * Shows vehicles with plate number, a combined "availability | network" status line, VIN and
 * owner, and reports row taps with the position and car to the listener. setData replaces the list
 * and redraws all rows. The status line is rebuilt on every bind. A null or empty plate, VIN or
 * owner skips setting that view, which leaves its current text unchanged.
 */
package com.quamero.jalnovan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.entity.CarInfo
import com.quamero.jalnovan.interface_.OnCarItemClickListener

class CarListAdapter(val context: Context, var mDatas: ArrayList<CarInfo>) : RecyclerView.Adapter<CarListAdapter.ItemHolder>() {

    private var listener: OnCarItemClickListener? = null

    override fun getItemCount(): Int {
        return mDatas.size
    }

    fun setData(list: ArrayList<CarInfo>) {
        mDatas = list
        notifyDataSetChanged()
    }

    fun setOnCarItemClickListener(listener: OnCarItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val car = mDatas[position]
        if (!car.licenseplateno.isNullOrEmpty())
            holder.tv_cph.text = car.licenseplateno

        val status = StringBuilder()
        // Only null, 0 and 1 map to labels, so any other status adds nothing before the separator.
        // For example, status 2 with isnet 1 shows " | 已入网".
        when (car.status) {
            null -> status.append("不可用")
            0 -> status.append("不可用")
            1 -> status.append("可用")
        }
        status.append(" | ")
        // Unlike status, any non-null value other than 0 counts as joined to the network. For
        // example, 1 and 5 both show 已入网.
        when (car.isnet) {
            null -> status.append("未入网")
            0 -> status.append("未入网")
            else -> status.append("已入网")
        }
        holder.tv_status.text = status.toString()
        if (!car.vehicleidentitycode.isNullOrEmpty())
            holder.tv_vin.text = car.vehicleidentitycode
        if (!car.ownerP.isNullOrEmpty()) {
            holder.tv_owner.text = car.ownerP
        }

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The car and position are captured at bind time, and setData's full rebind keeps
                // them in step with the list.
                listener?.onCarClick(position, car)
            }
        })
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_cph: TextView = view.findViewById(R.id.tv_cph) as TextView
        val tv_status: TextView = view.findViewById(R.id.tv_status) as TextView
        val tv_vin: TextView = view.findViewById(R.id.tv_vin) as TextView
        val tv_owner: TextView = view.findViewById(R.id.tv_owner) as TextView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_carinfo_item, parent, false)
        return ItemHolder(view)
    }
}
