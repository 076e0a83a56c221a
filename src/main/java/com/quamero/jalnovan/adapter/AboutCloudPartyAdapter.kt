/*
 * Lists items by title in a RecyclerView and reports taps through an optional OnItemClickListener
 * set with setOnListItemClickListener. Each holder gets one click handler when it is created. That
 * handler resolves the tapped row at click time and passes the row's position and item to the
 * listener.
 */
package com.quamero.jalnovan.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.AboutCloudPartyItem

/*关于云当事*/
class AboutCloudPartyAdapter(var mDatas: ArrayList<AboutCloudPartyItem>) : RecyclerView.Adapter<AboutCloudPartyAdapter.ItemHolder>() {

    private var listener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return mDatas.size
    }

    fun setOnListItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val listItemEntity = mDatas[position]
        // A null title leaves the view's existing text as it is.
        listItemEntity.title?.let { holder.tv_doc_title.text = it }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_about_could_party_item, parent, false)
        val holder = ItemHolder(itemView)
        holder.itemView.setOnClickListener {
            // The position is looked up at click time, not captured at creation, because one
            // holder is reused for different rows. NO_POSITION means the holder is no longer
            // bound, so the tap is dropped.
            val position = holder.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            mDatas[position].apply {
                listener?.onItemClick(position, this)
            }
        }
        return holder
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_doc_title: TextView = view.findViewById(R.id.tv_doc_title)
    }

}
