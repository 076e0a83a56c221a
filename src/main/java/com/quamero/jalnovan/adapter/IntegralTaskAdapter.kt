/*
 * Lists point-earning tasks in a RecyclerView, each row showing a title and a description, and
 * forwards taps to an optional listener. Binding copies the two text fields from the held list.
 * The click handler attached once per holder looks up the item at its current adapter position
 * when tapped. setData replaces the list and forces a full rebind.
 */
package com.quamero.jalnovan.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.IntegralTaskEntity

class IntegralTaskAdapter(var mDatas: ArrayList<IntegralTaskEntity>) : RecyclerView.Adapter<IntegralTaskAdapter.ItemHolder>() {
    override fun getItemCount(): Int {
        return mDatas.size
    }

    fun setData(list: ArrayList<IntegralTaskEntity>) {
        // notifyDataSetChanged rebinds every visible row against the new list, with no per-item
        // animations.
        mDatas = list
        notifyDataSetChanged()
    }

    private var listener: OnItemClickListener? = null
    fun setOnListItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val beanItem = mDatas[position]
        // Both text fields are set on every bind, so a recycled row shows only the current task's
        // text.
        holder.tv_des.text = beanItem.des
        holder.tv_title.text = beanItem.title
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_integral_task_item, parent, false)
        val b: ItemHolder = ItemHolder(view)
        b.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // bindingAdapterPosition is read at tap time so the reported task stays correct
                // after the holder is recycled. NO_POSITION taps are skipped.
                val position: Int = b.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return
                val bean: IntegralTaskEntity = mDatas[position]
                // The item and its position reach the caller only if a listener has been set.
                if (listener != null) {
                    listener!!.onItemClick(position, bean)
                }
            }
        })
        return b
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_title: TextView
        val tv_des: TextView

        /**
         * Both views are looked up once when the holder is created.
         */
        init {
            tv_title = itemView.findViewById(R.id.tv_title)
            tv_des = itemView.findViewById(R.id.tv_des)
        }
    }
}
