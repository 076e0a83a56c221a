/*
 * Feeds a horizontally scrolling notice banner with PartyForumEntity items, each page showing a
 * title and content text. The banner library inflates pages through onCreateHolder and fills them
 * through onBindView.
 */
package com.quamero.jalnovan.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.logic.model.PartyForumEntity
import com.youth.banner.adapter.BannerAdapter

/**
 * 横向滑动通知
 */
class CloudPartyNotifyAdapter(val mDatas: ArrayList<PartyForumEntity>) :
    BannerAdapter<PartyForumEntity, CloudPartyNotifyAdapter.ViewHolder>(mDatas) {

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val inflate = LayoutInflater.from(parent?.context)
            .inflate(R.layout.layout_banner_item, parent, false)
        return ViewHolder(inflate)
    }

    override fun onBindView(holder: ViewHolder?, data: PartyForumEntity?, position: Int, size: Int) {
        holder?.let {

            data?.let {
                val content = data.content
                // Only null is skipped, so an empty string still clears the text. A null value
                // leaves the reused holder's previous text showing.
                if (content != null ){
                    holder.content.text = content
                }
            }
            data?.let {
                val title = data.title
                // Same rule as content: a null title keeps whatever text the reused holder last
                // showed.
                if (title != null ){
                    holder.title.text = title
                }
            }

        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val content: TextView = view.findViewById(R.id.content)
        val title: TextView = view.findViewById(R.id.title)
    }
}
