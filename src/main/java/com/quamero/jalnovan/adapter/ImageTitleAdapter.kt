/*
 * Feeds banner slides to the youth banner library's BannerAdapter, which keeps the list passed to
 * the constructor. Each slide shows a title and an image. The holder finds its two views once.
 * onBindView sets the title and loads the image URL through Glide with rounded corners.
 */
package com.quamero.jalnovan.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.quamero.jalnovan.R
import com.quamero.jalnovan.entity.BannerEntity
import com.youth.banner.adapter.BannerAdapter

class ImageTitleAdapter(mDatas: ArrayList<BannerEntity>)
	: BannerAdapter<BannerEntity, ImageTitleAdapter.ImageTitleHolder>(mDatas) {

	override fun onCreateHolder(parent: ViewGroup, viewType: Int): ImageTitleHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.banner_image_title, parent, false)
		return ImageTitleHolder(view)
	}

	override fun onBindView(holder: ImageTitleHolder, data: BannerEntity, position: Int, size: Int) {
		holder.title.text = data.title
		val url = data.imageUrl
		// A null or empty URL clears any image Glide has pending or shown on the reused ImageView.
		// Without this, a recycled slide would keep another slide's picture.
		if (!url.isNullOrEmpty()) {
			Glide.with(holder.itemView)
					.load(url)
					.apply(RequestOptions.bitmapTransform(RoundedCorners(5)))//圆角
					.into(holder.imageView)
		} else {
			Glide.with(holder.itemView).clear(holder.imageView)
		}
	}

	class ImageTitleHolder(view: View) : RecyclerView.ViewHolder(view) {
		var imageView: ImageView
		var title: TextView

		init {
			imageView = view.findViewById(R.id.image)
			title = view.findViewById(R.id.bannerTitle)
		}
	}
}
