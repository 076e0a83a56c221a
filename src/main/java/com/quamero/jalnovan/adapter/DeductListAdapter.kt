/*
 * Shows deduction records as a list, one item_deduct_signed row per DeductEntity, with each row's
 * status and action label chosen from signState. onCreateViewHolder builds each holder once and
 * gives its action text a single click handler. onBindViewHolder refills that holder whenever it
 * is reused for another position. setData swaps in a new list and redraws every row. A click looks
 * up the holder's current position in mDatas and passes the index and entity to the
 * OnItemClickListener, if one is set.
 */
package com.quamero.jalnovan.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.DeductEntity

import java.util.ArrayList

/**
 * 扣罚列表
 */
class DeductListAdapter(val context: Context, var mDatas: ArrayList<DeductEntity>) :
    RecyclerView.Adapter<DeductListAdapter.ItemHolder>() {

    override fun getItemCount(): Int {
        return mDatas.size
    }

    /**
     * Stores the given list by reference, so later changes to the caller's list show up in the
     * adapter. Every row is rebound because no finer change range is known.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: ArrayList<DeductEntity>) {
        this.mDatas = list
        notifyDataSetChanged()
    }

    private var listener: OnItemClickListener? = null
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = mDatas[position]
        holder.tv_title.text = item.msg
        //签署状态 0 未处理 1 已处理
        when (item.signState) {
            // Both handled states set the action back to VISIBLE because holders are recycled: a
            // row that was GONE for an unknown state would otherwise stay hidden.
            0 -> {
                holder.tv_state.text = "未处理"
                holder.tv_action.text = "处理"
                holder.tv_action.visibility = View.VISIBLE

            }
            1 -> {
                holder.tv_state.text = "已处理"
                holder.tv_action.text = "预览"
                holder.tv_action.visibility = View.VISIBLE
            }
            else -> {
                // Any signState other than 0 or 1 clears the status and hides the action, so that
                // row cannot raise a click.
                holder.tv_state.text = ""
                holder.tv_action.visibility = View.GONE
            }
        }
        holder.tv_waybill_id.text = item.waybillId
        holder.tv_deduct_amount.text = item.deductAmount.toString() + "元"
        // Scales the ratio to a percent, so a ratio of 0.5 held as a Double shows as "50.0 %".
        val npsNum = (item.deductRatio * 100).toString()
        holder.tv_deduct_ratio.text = "$npsNum %"
        holder.tv_creatTime.text = item.createDateTime

    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_deduct_signed, parent, false)
        val holder = ItemHolder(view)
        // Attached once per holder rather than on each bind, so the row is found at click time
        // through bindingAdapterPosition instead of being captured.
        holder.tv_action.setOnClickListener {
            val bindIndex = holder.bindingAdapterPosition
            // NO_POSITION means the holder is being removed or is waiting for a layout pass after
            // a data change, so the click is ignored rather than indexing mDatas.
            if (bindIndex == RecyclerView.NO_POSITION) return@setOnClickListener
            val bean = mDatas[bindIndex]
            if (listener != null) {
                listener!!.onItemClick(bindIndex, bean)
            }
        }
        return holder
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_title = view.findViewById<TextView>(R.id.tv_title)
        val tv_state = view.findViewById<TextView>(R.id.tv_state)
        val tv_waybill_id = view.findViewById<TextView>(R.id.tv_waybill_id)
        val tv_deduct_amount = view.findViewById<TextView>(R.id.tv_deduct_amount)
        val tv_deduct_ratio = view.findViewById<TextView>(R.id.tv_deduct_ratio)
        val tv_creatTime = view.findViewById<TextView>(R.id.tv_creatTime)
        val tv_action = view.findViewById<TextView>(R.id.tv_action)
    }

}
