/*
 * Displays push notifications in a RecyclerView, one row per AppCommonPushRes showing its title,
 * content and creation time. setData replaces the whole list and redraws every row. Each row gets
 * one click handler when its holder is created. The handler looks up the item at the row's current
 * position and passes the position and item to the listener registered through
 * setOnItemClickListener.
 */
package com.quamero.jalnovan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.AppCommonPushRes

class NotifyListAdapter(val context: Context, var mDatas: ArrayList<AppCommonPushRes>): RecyclerView.Adapter<NotifyListAdapter.ItemHolder>() {
    override fun getItemCount(): Int {
        return mDatas.size
    }

    /**
     * Keeps a reference to the passed list, so later edits to that list appear only after another
     * notify call.
     */
    fun setData(list: ArrayList<AppCommonPushRes>) {
        this.mDatas = list
        notifyDataSetChanged()
    }

    /**
     * Stays null until setOnItemClickListener is called, so earlier clicks are dropped.
     */
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val res = mDatas[position]
        holder.tv_title.text = res.pushTitle
        holder.tv_content.text = res.pushContent
        holder.tv_time.text = res.createDateTime

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_app_notify, parent, false)
        val holder = ItemHolder(view)
        holder.itemView.setOnClickListener {
            // The position is read at click time, not bind time, so the index stays correct after
            // rows shift. NO_POSITION appears while a row is being removed or is not yet laid out.
            val p = holder.bindingAdapterPosition
            if (p == RecyclerView.NO_POSITION) return@setOnClickListener
            val item = mDatas[p]
            listener?.onItemClick(p, item)
        }

        return holder
    }

    inner class ItemHolder(view: View): RecyclerView.ViewHolder(view){
        val tv_title = view.findViewById<TextView>(R.id.tv_title)
        val tv_content = view.findViewById<TextView>(R.id.tv_content)
        val tv_time = view.findViewById<TextView>(R.id.tv_time)
    }
}
