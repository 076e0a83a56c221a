/*
 * Feeds a banner carousel with PartActionEntity items, one page per item showing a cover image and
 * a title. The banner library calls onCreateHolder to inflate a page and onBindView to fill it.
 * Covers are loaded through Glide with the Context given to the constructor, not the parent view's
 * context.
 */
package com.quamero.jalnovan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.quamero.jalnovan.R
import com.quamero.jalnovan.logic.model.PartActionEntity
import com.youth.banner.adapter.BannerAdapter

/**
 * banner 图片加标题
 */
class CloudPartBannerAdapter(val context: Context, val mDatas: ArrayList<PartActionEntity>) :
    BannerAdapter<PartActionEntity, CloudPartBannerAdapter.ViewHolder>(mDatas) {

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val inflate = LayoutInflater.from(parent?.context)
            .inflate(R.layout.banner_image_title, parent, false)
        return ViewHolder(inflate)
    }

    override fun onBindView(holder: ViewHolder?, data: PartActionEntity?, position: Int, size: Int) {
        holder?.let {
            val url = data?.cover
            // A null or empty cover skips the load, so a reused holder keeps the image from its
            // previous bind.
            if (!url.isNullOrEmpty()) {
                Glide.with(context).load(url).into(holder.imageView)
            }

            val title = data?.title
            // A null or empty title likewise leaves the reused TextView's old text in place.
            if (!title.isNullOrEmpty()) {
                holder.title.text = title
            }
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.image)
        val title: TextView = view.findViewById(R.id.bannerTitle)
    }

}
