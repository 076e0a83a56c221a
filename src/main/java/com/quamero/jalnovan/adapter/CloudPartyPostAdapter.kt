/*
 * Lists PartyPlatPostEntity rows, each showing a title and a count, and reports taps to an
 * OnItemClickListener. The data can be swapped with setDatas, which redraws every row. The click
 * handler is attached once per holder and passes no row information.
 */
package com.quamero.jalnovan.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.entity.PartyPlatPostEntity

/**
 * 板块列表
 */
class CloudPartyPostAdapter(mDatas: ArrayList<PartyPlatPostEntity>) :
    RecyclerView.Adapter<CloudPartyPostAdapter.ItemHolder>() {

    /**
     * Public and nullable. While it is null, taps do nothing.
     */
    var listener: OnItemClickListener? = null
    private var list: ArrayList<PartyPlatPostEntity> = mDatas

    override fun getItemCount() = list.size

    /**
     * Replaces the list reference with no diffing, so every row rebinds and item animations are
     * lost.
     */
    fun setDatas(datas: ArrayList<PartyPlatPostEntity>) {
        this.list = datas
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val entity = list[position]
        entity.let {
            // toString is needed because setText with an Int would look up a string resource id
            // instead of showing the number.
            holder.tv_count.text = entity.count.toString()
            holder.tv_name.text = entity.title
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val inflate =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_party_post_item, parent, false)
        val holder = ItemHolder(inflate)
        holder.itemView.setOnClickListener {
            // onClick takes no arguments, so the receiver cannot tell which row was tapped.
            listener?.onClick()
        }
        return holder
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_name: TextView = view.findViewById(R.id.tv_name)
        val tv_count: TextView = view.findViewById(R.id.tv_count)
    }

    interface OnItemClickListener{
        fun onClick()
    }
}
