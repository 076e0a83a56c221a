/*
 * Shows a list of images in a RecyclerView, one ImageView per row, each loaded by Glide from
 * Cons.WEBSERVICE_URL followed by the list entry. A null url list gives no rows.
 */
package com.jalnovan.library.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.jalnovan.library.R
import com.jalnovan.library.api.Cons

class OthersImgAdapter : RecyclerView.Adapter<OthersImgAdapter.ViewHolder> {

    /**
     * Private and set only in the constructor, so showing other images needs a new adapter.
     */
    private val urls: List<String>?
    private val context: Context

    constructor(urls: List<String>?, context: Context) {
        this.context = context
        this.urls = urls
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var iv_img: ImageView

        init {
            iv_img = view.findViewById(R.id.iv_img) as ImageView
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_image, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Each entry is appended to the base URL as is, so entries are paths relative to that
        // base.
        val imgUrl = Cons.WEBSERVICE_URL + urls!![position]
        // Disk and memory caching are both turned off, so every bind fetches the image again; the
        // placeholder shows until the load ends, and centerCrop fills the view.
        Glide.with(context)
                .load(imgUrl)
                .apply(RequestOptions.placeholderOf(R.mipmap.ic_no_img)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .centerCrop())
                .into(holder.iv_img) //这是给holder中的ImageView控件写入数据的代码，带占位图
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so onBindViewHolder is not called and its urls!! is not
        // reached.
        return if (urls == null) 0 else urls.size
    }
}
