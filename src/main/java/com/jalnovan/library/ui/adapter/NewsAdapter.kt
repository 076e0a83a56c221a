/*
 * Binds NewsEntity rows to layout_jalnovan_news_item and passes a row tap, with its position and
 * entity, to the listener set through setOnItemBtnClickListener. Without a listener, taps do
 * nothing. setDatas replaces the list by reference and redraws all rows.
 */
package com.jalnovan.library.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalnovan.library.R
import com.jalnovan.library.entity.NewsEntity

/** Rows of a news category: title, source and time; a tap opens the article. */
class NewsAdapter(context: Context?, private var list: List<NewsEntity>) : RecyclerView.Adapter<NewsAdapter.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    private var listener: OnItemBtnClickListener? = null

    interface OnItemBtnClickListener {
        fun onItemClick(position: Int, entity: NewsEntity)
    }

    fun setOnItemBtnClickListener(listener: OnItemBtnClickListener) {
        this.listener = listener
    }

    /**
     * Passing an empty list clears the screen. notifyDataSetChanged redraws every row without item
     * animations.
     */
    fun setDatas(list: List<NewsEntity>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.layout_jalnovan_news_item, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val entity = list[position]
        holder.title.text = entity.title
        holder.source.text = entity.source
        holder.time.text = entity.publishTime
        // The click lambda captures this row's entity, so the listener gets the item that is
        // shown, whichever holder is being reused.
        holder.itemView.setOnClickListener { listener?.onItemClick(position, entity) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_title)
        val source: TextView = view.findViewById(R.id.tv_source)
        val time: TextView = view.findViewById(R.id.tv_time)
    }
}
