/*
 * Shows a plain list of strings, one text row each, and reports a tapped row to the listener with
 * its position and string.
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

class CustomTimeAdapter(val context: Context, var mDatas: ArrayList<String>) :
    RecyclerView.Adapter<CustomTimeAdapter.ItemHolder>() {
    /**
     * Remains null until setOnListItemClickListener is called, so taps do nothing before that.
     */
    private var listener: OnItemClickListener? = null

    inner class ItemHolder constructor(view: View) : RecyclerView.ViewHolder(view) {
        val tv_title =
            view.findViewById<TextView>(R.id.tv_title)
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    fun setOnListItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Only the text is set here, because clicks are wired once per holder in onCreateViewHolder.
     */
    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val data = mDatas[position]
        holder.tv_title.text = data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_custom_time_item, parent, false)
        val b = ItemHolder(view = v)
        b.itemView.setOnClickListener {
            // The position is read when the row is tapped, so the reported string matches where
            // the row sits after any inserts or removals.
            val position = b.bindingAdapterPosition
            val data = mDatas[position]
            listener?.onItemClick(position, data)

        }
        return b
    }
}
