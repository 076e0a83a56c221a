/*
 * Shows ItemEntity entries, each with a drawable resource and a name, and passes taps to an
 * OnDriverGridListener set after construction. Two click handlers are attached: one when a holder
 * is created and one on every bind. The bind-time handler replaces the first one.
 */
package com.quamero.jalnovan.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.entity.ItemEntity
import com.quamero.jalnovan.interface_.OnDriverGridListener

class CloudPartyMenuAdapter(mDatas: ArrayList<ItemEntity>) :
    RecyclerView.Adapter<CloudPartyMenuAdapter.ItemHolder>() {

    /**
     * Stays null until setOnDriverGridListener is called, and taps are ignored until then.
     */
    private var listener: OnDriverGridListener? = null
    /**
     * Keeps the caller's list reference, so outside changes show up only after a notify call.
     */
    private var list: ArrayList<ItemEntity> = mDatas

    override fun getItemCount(): Int {
        return list.size
    }

    fun setOnDriverGridListener(listener: OnDriverGridListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = list[position]
        holder.title.text = item.name
        holder.imageView.setImageResource(item.src)
        // This replaces the creation-time listener, so a tap reports the position and item
        // captured at the holder's last bind.
        holder.itemView.setOnClickListener { listener?.onItemClick(position, item) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val inflate =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_cloud_party_item, parent, false)
        val h = ItemHolder(inflate)
        h.itemView.setOnClickListener {
            val position = h.bindingAdapterPosition
            // NO_POSITION means the holder is being removed or the adapter has pending updates.
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            listener?.onItemClick(position, list[position])
        }
        return h
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imgRes)
        val title: TextView = view.findViewById(R.id.tv_name)
    }

}
