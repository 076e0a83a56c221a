/*
 * Shows a fixed set of ItemEntity entries, each as a name with a drawable from
 * layout_driverhome_item, and reports taps to an OnDriverGridListener. The list is given at
 * construction, and no method here replaces it.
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

class DriverHomeAdapter(mDatas: ArrayList<ItemEntity>) :
    RecyclerView.Adapter<DriverHomeAdapter.ItemHolder>() {
    private var listener: OnDriverGridListener? = null
    private var list: ArrayList<ItemEntity> = mDatas

    fun setOnDriverGridListener(listener: OnDriverGridListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return list.size
    }


    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_driverhome_item, parent, false)
        return ItemHolder(v)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = list[position]
        holder.title.text = item.name
        // item.src is used directly as a drawable resource id.
        holder.imageView.setImageResource(item.src)
        // A new listener is set on every bind, capturing that bind's position and item. Taps made
        // before setOnDriverGridListener is called do nothing.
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
