/*
 * Lists scoring-rule entries as title-only rows in a RecyclerView and reports taps to an optional
 * listener. Binding fills only the title. The click handler is set up once per holder in
 * onCreateViewHolder and finds the tapped item at click time from the holder's current position.
 * setData replaces the whole list and triggers a full rebind.
 */
package com.quamero.jalnovan.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.IntroduceRuleEntity

class IntegralRuleAdapter(var mDatas: ArrayList<IntroduceRuleEntity>) : RecyclerView.Adapter<IntegralRuleAdapter.ItemHolder>() {
    override fun getItemCount(): Int {
        return mDatas.size
    }

    fun setData(list: ArrayList<IntroduceRuleEntity>) {
        mDatas = list
        notifyDataSetChanged()
    }

    private var listener: OnItemClickListener? = null
    fun setOnListItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val beanItem = mDatas[position]
        // The title is written only when the entry has one.
        if (beanItem.scoreRuleTitle != null) {
            holder.tv_doc_title.setText(beanItem.scoreRuleTitle)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_helperlist_item, parent, false)
        val b: ItemHolder = ItemHolder(view)
        // One handler is attached when the holder is created rather than on each bind, so a
        // recycled row keeps exactly one handler.
        b.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The position is read at tap time because the holder may have been rebound to
                // another item since it was created. NO_POSITION means the row has no current
                // adapter position, so the tap is dropped.
                val position: Int = b.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return
                val bean: IntroduceRuleEntity = mDatas[position]
                // Taps do nothing until a listener is registered through
                // setOnListItemClickListener.
                if (listener != null) {
                    listener!!.onItemClick(position, bean)
                }
            }
        })
        return b
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_doc_title: TextView

        init {
            tv_doc_title = itemView.findViewById(R.id.tv_doc_title)
        }
    }
}
