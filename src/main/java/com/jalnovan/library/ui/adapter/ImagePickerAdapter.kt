/*
 * Keeps the chosen images in mData and appends one blank ImageItem as the add tile whenever room
 * is left. setImages rebuilds that list, onBindViewHolder draws the tile or loads the image path
 * with Glide, and images hands back a copy without the tile. Clicks go to the listener set by
 * setOnItemClickListener, if there is one.
 */
package com.jalnovan.library.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalnovan.library.R
import com.lzy.imagepicker.bean.ImageItem

/**
 * Grid of the chosen images, followed by an add tile while fewer than maxImgCount are chosen.
 * A tap reports the image's position, or -1 for the add tile.
 */
class ImagePickerAdapter(private val activity: Activity, data: List<ImageItem>, private val maxImgCount: Int) :
    RecyclerView.Adapter<ImagePickerAdapter.ViewHolder>() {
    private val inflater = LayoutInflater.from(activity)
    private var listener: OnRecyclerViewItemClickListener? = null
    private var mData: MutableList<ImageItem> = ArrayList()
    /**
     * True when the last entry of mData is the add tile and not an image.
     */
    private var isAdded = false

    interface OnRecyclerViewItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    init {
        setImages(data)
    }

    fun setOnItemClickListener(listener: OnRecyclerViewItemClickListener) {
        this.listener = listener
    }

    /** The chosen images, without the add tile. */
    val images: List<ImageItem>
        get() = if (isAdded) mData.subList(0, mData.size - 1).toList() else mData.toList()

    fun setImages(data: List<ImageItem>) {
        // Copies the given list, so later changes to the caller's list do not reach the adapter.
        mData = ArrayList(data)
        // With maxImgCount 9, three images give four entries, the last one being the tile. Nine
        // images give nine entries and no tile.
        isAdded = mData.size < maxImgCount
        if (isAdded) mData.add(ImageItem())
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.list_item_image, parent, false))

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val add = isAdded && position == mData.size - 1
        if (add) {
            holder.image.setImageResource(android.R.drawable.ic_input_add)
        } else {
            Glide.with(activity).load(mData[position].path).into(holder.image)
        }
        holder.itemView.setOnClickListener { listener?.onItemClick(it, if (add) -1 else position) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_img)
    }
}
