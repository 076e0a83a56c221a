/*
 * Shows a forum post's images from string paths or URLs, each loaded by Glide into
 * layout_forum_details_img_item. Each holder's click handler is set once and finds the current
 * path through bindingAdapterPosition. It then gives the tapped ImageView and its path to an
 * OnImgClickListener. setData replaces the whole list and redraws it.
 */
package com.quamero.jalnovan.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.quamero.jalnovan.R

import java.util.ArrayList

/**
 * 论坛详情图片列表
 */
class ForumDetailsImgAdapter(val context: Context, var mDatas: MutableList<String>) :
    RecyclerView.Adapter<ForumDetailsImgAdapter.ItemHolder>() {

    override fun getItemCount(): Int {
        return mDatas.size
    }

    /**
     * Accepts only an ArrayList, while the field itself is typed as MutableList. The list is
     * stored by reference, not copied.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: ArrayList<String>) {
        this.mDatas = list
        notifyDataSetChanged()
    }

    private var listener: OnImgClickListener? = null
    fun setOnImgClickListener(listener: OnImgClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = mDatas[position]
        // Glide.with(context) ties the load to the adapter's context, and into() replaces any load
        // still pending on this reused ImageView.
        Glide.with(context).load(item).into(holder.img)
    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_forum_details_img_item, parent, false)
        val holder = ItemHolder(view)
        holder.itemView.setOnClickListener {
            val bindIndex = holder.bindingAdapterPosition
            // Skips clicks on holders with no current adapter position, such as rows being
            // removed.
            if (bindIndex == RecyclerView.NO_POSITION) return@setOnClickListener
            val bean = mDatas[bindIndex]
            if (listener != null) {
                listener!!.onImgClick(holder.img, bean)
            }
        }
        return holder
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val img = view.findViewById<ImageView>(R.id.img)
    }

    /**
     * Gets the tapped ImageView along with its path, so the receiver can use that view, for
     * example as the start of a preview.
     */
    interface OnImgClickListener {
        fun onImgClick(img: ImageView, path: String)
    }
}
