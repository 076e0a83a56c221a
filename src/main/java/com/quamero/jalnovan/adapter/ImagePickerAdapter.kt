/*
 * Holds a copy of the picked images and shows them, plus one trailing add tile while images.size <
 * maxImgCount. isAdd identifies that tile by position. onBindViewHolder loads images with Glide
 * and routes taps to the listener with the image index, or -1 for the add tile. setImages replaces
 * the copy and refreshes every item.
 */
package com.quamero.jalnovan.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lzy.imagepicker.bean.ImageItem
import com.quamero.jalnovan.R

/**
 * Grid of the picked images. While fewer than maxImgCount are picked, a last "add" tile follows
 * them; a tap on it reports position -1, a tap on an image reports its index.
 */
class ImagePickerAdapter(
    private val activity: Activity,
    data: List<ImageItem>,
    private val maxImgCount: Int
) : RecyclerView.Adapter<ImagePickerAdapter.ItemHolder>() {

    /**
     * Kept as a copy, so later changes to the caller's list do not show until setImages is called.
     */
    var images: MutableList<ImageItem> = ArrayList(data)
        private set
    private var listener: OnRecyclerViewItemClickListener? = null

    interface OnRecyclerViewItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    fun setOnItemClickListener(listener: OnRecyclerViewItemClickListener) {
        this.listener = listener
    }

    fun setImages(data: List<ImageItem>) {
        images = ArrayList(data)
        notifyDataSetChanged()
    }

    /**
     * For example, with maxImgCount 3 and two images, position 2 is the add tile; with three
     * images there is no add tile.
     */
    private fun isAdd(position: Int) = images.size < maxImgCount && position == images.size

    /**
     * One extra slot is added for the add tile, but only while below the limit.
     */
    override fun getItemCount(): Int = if (images.size < maxImgCount) images.size + 1 else images.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder =
        ItemHolder(LayoutInflater.from(activity).inflate(R.layout.layout_image_picker_item, parent, false))

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        if (isAdd(position)) {
            holder.ivImg.setImageResource(android.R.drawable.ic_input_add)
        } else {
            Glide.with(activity).load(images[position].path).into(holder.ivImg)
        }
        holder.itemView.setOnClickListener {
            listener?.onItemClick(it, if (isAdd(position)) -1 else position)
        }
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivImg: ImageView = view.findViewById(R.id.iv_img)
    }
}
