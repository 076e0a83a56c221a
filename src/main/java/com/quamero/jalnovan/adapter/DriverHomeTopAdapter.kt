/*
 * Holds the top row of ItemEntity entries, each shown as a name and a drawable from
 * layout_driverhome_top_item. Taps go to an OnDriverGridListener. Unlike a fixed list, the entries
 * can be replaced through setDatas, which redraws every row.
 */
package com.quamero.jalnovan.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.entity.ItemEntity
import com.quamero.jalnovan.interface_.OnDriverGridListener

import java.util.ArrayList

class DriverHomeTopAdapter(mDatas: ArrayList<ItemEntity>) :
    RecyclerView.Adapter<DriverHomeTopAdapter.ItemHolder>() {
    private var listener: OnDriverGridListener? = null
    private var list: ArrayList<ItemEntity> = mDatas

    /**
     * Replaces the list reference and rebinds every visible row, which also refreshes the position
     * and item that each click closure captures.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setDatas(list: ArrayList<ItemEntity>) {
        this.list = list;
        notifyDataSetChanged()
    }

    fun setOnDriverGridListener(listener: OnDriverGridListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return list.size
    }


    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_driverhome_top_item, parent, false)
        return ItemHolder(v)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = list[position]
        holder.title.text = item.name
        holder.imageView.setImageResource(item.src)
        // The closure holds the position and item from bind time. This stays correct only because
        // every list change here goes through notifyDataSetChanged.
        holder.itemView.setOnClickListener {
            if (listener != null) {
                listener!!.onItemClick(position, item)
            }
        }

    }

    inner class ItemHolder(v: View) : RecyclerView.ViewHolder(v) {
        val imageView: ImageView = v.findViewById(R.id.imgRes)
        val title: TextView = v.findViewById(R.id.tv_name)

    }

}
