/*
 * Shows a points history in a RecyclerView, one row per entry with its time, a signed amount and
 * the resulting balance. Rows are bound straight from the held list. setData swaps the whole list
 * and forces a full rebind, so callers hand over a new list instead of sending per-item change
 * notifications.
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
import com.quamero.jalnovan.logic.model.IntegralRrcordEntity

class IntegralRecordAdapter(val context: Context, var mDatas: ArrayList<IntegralRrcordEntity>) : RecyclerView.Adapter<IntegralRecordAdapter.ItemHolder>() {
    override fun getItemCount(): Int {
        return mDatas.size
    }

    fun setData(list: ArrayList<IntegralRrcordEntity>) {
        // The list is stored by reference, so later edits to it by the caller show on screen only
        // after another notify call.
        mDatas = list
        notifyDataSetChanged()
    }

    private var listener: OnItemClickListener? = null
    fun setOnListItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val beanItem = mDatas[position]
        holder.tv_time.text = beanItem.createTime
        // -1 marks points spent, 1 marks points earned
        when (beanItem.changeType) {
            -1 -> {
                // Example: amount 20 with changeType -1 shows the points label followed by -20,
                // and with changeType 1 it shows +20.
                holder.tv_amount.setText("积分：-" + beanItem.amount)
            }
            1 -> {
                holder.tv_amount.setText("积分：+" + beanItem.amount)
            }
        }
        // The balance is the entry's changedAmount after the label, written on every bind whatever
        // the change type.
        holder.tv_changedAmount.setText("余额：" + beanItem.changedAmount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_integral_record_item, parent, false)
        return ItemHolder(view)
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_time: TextView
        val tv_amount: TextView
        val tv_changedAmount: TextView

        /**
         * Each view is looked up once per holder, so every later bind reuses the same references.
         */
        init {
            tv_amount = itemView.findViewById(R.id.tv_amount)
            tv_changedAmount = itemView.findViewById(R.id.tv_changedAmount)
            tv_time = itemView.findViewById(R.id.tv_time)
        }
    }
}
