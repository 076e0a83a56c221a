/*
 * Binds SuggestionEntity rows to layout_jalnovan_sugg_item and reports a row tap, with its
 * position and entity, to the listener if one is set. setDatas swaps in a new list and redraws
 * everything. The companion's typeName is shared with SuggestionDetailsActivity, so both screens
 * name a category the same way.
 */
package com.jalnovan.library.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalnovan.library.R
import com.jalnovan.library.entity.SuggestionEntity

/** Rows of the driver's complaints/suggestions: category, content, time; a tap opens it. */
class MySuggAdapter(context: Context, private var list: List<SuggestionEntity>) :
    RecyclerView.Adapter<MySuggAdapter.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    private var listener: OnItemBtnClickListener? = null

    /**
     * entity is declared nullable, but the bind code always passes the row's entity.
     */
    interface OnItemBtnClickListener {
        fun onItemClick(i: Int, entity: SuggestionEntity?)
    }

    fun setOnItemBtnClickListener(listener: OnItemBtnClickListener) {
        this.listener = listener
    }

    fun setDatas(list: List<SuggestionEntity>) {
        // The list is replaced by reference, not copied, so the adapter reads the caller's list
        // from then on.
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.layout_jalnovan_sugg_item, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val entity = list[position]
        // An unknown or null type code gives an empty category label.
        holder.type.text = typeName(entity.getType())
        holder.content.text = entity.getContent()
        holder.time.text = entity.getCreateTime()
        holder.itemView.setOnClickListener { listener?.onItemClick(position, entity) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val type: TextView = view.findViewById(R.id.tv_type)
        val content: TextView = view.findViewById(R.id.tv_content)
        val time: TextView = view.findViewById(R.id.tv_time)
    }

    /**
     * typeName needs no adapter instance, so detail screens can call it directly.
     */
    companion object {
        /** Category codes "1".."4" as sent by the add screen. */
        fun typeName(type: String?): String = when (type) {
            "1" -> "使用问题"
            "2" -> "功能建议"
            "3" -> "程序问题"
            "4" -> "其他反馈"
            else -> ""
        }
    }
}
