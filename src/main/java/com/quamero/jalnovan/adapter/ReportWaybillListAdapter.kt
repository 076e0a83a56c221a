/*
 * Lists MonthWaybill records, with each row showing the waybill id, a route string, a fee and
 * okTime, and reports taps to an optional OnItemClickListener. onCreateViewHolder attaches the
 * click handler once per holder. At click time that handler looks up the row through
 * bindingAdapterPosition, while onBindViewHolder only sets text. setData replaces the list and
 * rebinds every visible row.
 */
package com.quamero.jalnovan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.MonthWaybill

import java.util.ArrayList

class ReportWaybillListAdapter constructor(
    val context: Context,
    var mDatas: ArrayList<MonthWaybill>
) : RecyclerView.Adapter<ReportWaybillListAdapter.ItemHolder>() {

    /**
     * Stays null until setOnItemClickListener is called, and the safe call in the click handler
     * then drops taps.
     */
    private var listener: OnItemClickListener? = null
    override fun getItemCount(): Int {
        return mDatas.size;
    }

    fun setData(list: ArrayList<MonthWaybill>) {
        this.mDatas = list;
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val monthWaybill = mDatas[position]
        holder.tv_waybillid.setText(monthWaybill.waybillId.toString())
        // The city and area are joined with no separator on each side, so fromCity "A", fromArea
        // "B", toCity "C" and toArea "D" give "AB-CD".
        holder.tv_address.setText(
            monthWaybill.fromCity + monthWaybill.fromArea + "-" + monthWaybill.toCity + monthWaybill.toArea
        )
        // fee is divided by 100.0 and printed with Double.toString, so a fee of 1250 shows as
        // "12.5".
        if (monthWaybill.fee != null) {
            val d = monthWaybill.fee / 100.0
            holder.tv_price.setText(d.toString())
        } else {
            // Clearing the text on a null fee keeps a recycled row from still showing a price from
            // an earlier binding.
            holder.tv_price.setText("")
        }
        holder.tv_time.setText(monthWaybill.okTime.toString())

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_report_waybill_item, parent, false)
        val b = ItemHolder(view)
        // The handler is attached once when the holder is created, rather than on every bind.
        b.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The position is read at click time, so the lookup stays correct after items
                // move. A click is dropped when the position is NO_POSITION, as it is while the
                // holder is not bound to a current adapter position.
                val position = b.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return
                val waybill = mDatas[position]
                listener?.let {
                    it.onItemClick(position, waybill)
                }
            }
        })
        return b
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_waybillid: TextView = view.findViewById(R.id.tv_waybillid)
        val tv_address: TextView = view.findViewById(R.id.tv_address)
        val tv_price: TextView = view.findViewById(R.id.tv_price)
        val tv_time: TextView = view.findViewById(R.id.tv_time)
    }

}
