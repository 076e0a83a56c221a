/*
 * Shows a list of image URLs, one Glide-loaded image per row, and reports taps with the row index
 * and that row's URL. The click handler is attached once per holder in onCreateViewHolder and
 * reads the holder's current position at tap time, so it follows whatever row the holder is bound
 * to.
 */
package com.quamero.jalnovan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.quamero.jalnovan.R
import com.quamero.jalnovan.interface_.OnItemClickListener

/**
 * 党建话题图片Adapter
 */
class PartyForumItemImgAdapter (
    val context: Context,
    var mDatas: ArrayList<String>
) : RecyclerView.Adapter<PartyForumItemImgAdapter.ItemHolder>() {
    /**
     * Null until setOnItemClickListener is called, and taps before then are ignored.
     */
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val url = mDatas[position]
        // Glide ties the request to the context's lifecycle and replaces any earlier load into the
        // same ImageView when the holder is reused.
        Glide.with(context).load(
            url
        ).into(holder.img)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.layout_froum_item_img, parent, false)
        val holder = ItemHolder(inflate)
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val pos = holder.bindingAdapterPosition
                // Returns on NO_POSITION (-1), which happens while the row is being removed, so
                // mDatas is not indexed with -1.
                if (pos == RecyclerView.NO_POSITION) return
                listener?.onItemClick(pos,mDatas[pos])
            }
        })
        return holder
    }

    inner class ItemHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: ImageView = itemView.findViewById(R.id.img)
    }

}
