/*
 * Lists PartyMsgEntity items as rows showing title, content and creation time, and hands each tap
 * to a single OnItemClickListener together with the tapped entity. The click handler is attached
 * once per inflated row in onCreateViewHolder and finds its item through bindingAdapterPosition
 * when tapped, so it follows the holder through recycling.
 */
package com.quamero.jalnovan.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.PartyMsgEntity

class PartyMsgAdapter(var mDatas: ArrayList<PartyMsgEntity>) :
    RecyclerView.Adapter<PartyMsgAdapter.ItemHolder>() {

    private var listener: OnItemClickListener? = null

    override fun getItemCount() = mDatas.size

    /**
     * The list reference is swapped without copying, and every row is redrawn.
     */
    fun setData(list: ArrayList<PartyMsgEntity>) {
        mDatas = list
        notifyDataSetChanged()
    }

    fun setOnListItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Binding only sets text, so nothing from an earlier item survives when a row is reused.
     */
    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val c = mDatas[position]
        holder.tv_msg.text = c.content
        holder.tv_title.text = c.title
        holder.tv_time.text = c.createDateTime
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val rootView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_party_msg_item, parent, false)
        val holder = ItemHolder(rootView)
        holder.itemView.setOnClickListener {
            val position = holder.bindingAdapterPosition
            val data = mDatas[position]
            listener?.onItemClick(position, data)
        }
        return holder
    }

    inner class ItemHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val tv_title: TextView = view.findViewById(R.id.tv_title)
        val tv_msg: TextView = view.findViewById(R.id.tv_msg)
        val tv_time: TextView = view.findViewById(R.id.tv_time)
    }
}
