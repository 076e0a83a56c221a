/*
 * Shows gifts that can be bought with points in a RecyclerView, each row with a photo loaded
 * through Glide, a name and a price in points. Rows are bound from the held list. Taps go through
 * a handler created once per holder, which looks up the current item and passes it with its
 * position to the optional listener. setData swaps the list and rebinds every row.
 */
package com.quamero.jalnovan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.quamero.jalnovan.R
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.IntegralGiftEntity
import com.quamero.jalnovan.utils.PhotoUtils
import com.quamero.jalnovan.view.RoundImageView

/**
 * The context given here is the one Glide requests are tied to when rows are bound.
 */
class IntegralShopAdapter(val context: Context, var mDatas: ArrayList<IntegralGiftEntity>) : RecyclerView.Adapter<IntegralShopAdapter.ItemHolder>() {
    override fun getItemCount(): Int {
        return mDatas.size
    }

    fun setData(list: ArrayList<IntegralGiftEntity>) {
        mDatas = list
        notifyDataSetChanged()
    }

    private var listener: OnItemClickListener? = null
    fun setOnListItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val beanItem = mDatas[position]
        val giftPhotos = beanItem.giftPhotos
        if (giftPhotos != null && giftPhotos.isNotEmpty()) {
            // several photos are comma-separated; only the first one is shown
            if (giftPhotos.contains(",")) {
                // Example: "a.jpg,b.jpg" splits into a.jpg and b.jpg, and only a.jpg is turned
                // into a preview URL.
                val split = giftPhotos.split(",").toTypedArray()
                Glide.with(context).load(PhotoUtils.getPicPreviewUrl(split[0])).into(holder.img)
            } else {
                // A value with no comma is passed to the preview URL helper unchanged.
                Glide.with(context).load(PhotoUtils.getPicPreviewUrl(giftPhotos)).into(holder.img)
            }
        } else {
            // Clearing the Glide request and the drawable keeps a recycled row from showing the
            // previous gift's photo or receiving a late load meant for it.
            Glide.with(context).clear(holder.img)
            holder.img.setImageDrawable(null)
        }
        holder.tv_gift_name.text = beanItem.giftName
        // Example: a scorePrice of 300 is shown as 300 followed by the points label.
        holder.tv_scorePrice.text = beanItem.scorePrice.toString() + "积分"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_integral_shop_item, parent, false)
        val b: ItemHolder = ItemHolder(view)
        b.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The position is resolved at tap time so a rebound holder reports its current
                // item. Taps on rows at NO_POSITION are ignored.
                val position: Int = b.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return
                val bean: IntegralGiftEntity = mDatas[position]
                // Without a registered listener the tap has no effect.
                if (listener != null) {
                    listener!!.onItemClick(position, bean)
                }
            }
        })
        return b
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: RoundImageView
        val tv_gift_name: TextView
        val tv_scorePrice: TextView

        init {
            // The three views are found once when the holder is built, not on each bind.
            img = itemView.findViewById(R.id.img)
            tv_gift_name = itemView.findViewById(R.id.tv_gift_name)
            tv_scorePrice = itemView.findViewById(R.id.tv_scorePrice)
        }
    }
}
