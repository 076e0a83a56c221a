/*
 * Shows signing records with their contract id, status and creation time, and forwards row taps to
 * an OnItemClickListener. setData swaps in a whole new backing list and redraws every row. Binding
 * a row sets its text and status colour and attaches a fresh click handler.
 */
package com.quamero.jalnovan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.entity.SignEntity
import com.quamero.jalnovan.interface_.OnItemClickListener

class AgreListAdapter(val context: Context, var mDatas: ArrayList<SignEntity>) : RecyclerView.Adapter<AgreListAdapter.ItemHolder>() {

    private var listener: OnItemClickListener? = null


    override fun getItemCount(): Int {
        return mDatas.size
    }

    fun setData(list: ArrayList<SignEntity>) {
        // The caller's list reference is stored, not copied, so later changes to that list appear
        // after the next refresh.
        mDatas = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val listItemEntity = mDatas[position]
        listItemEntity.contractid?.let { holder.tv_contract.text = it }

        // Only status "1" counts as success. Any other value, including null, shows the failure
        // label in red.
        when (listItemEntity.agrestatu) {
            "1" -> {
                holder.tv_status.text = "签署锁定成功"
                holder.tv_status.setTextColor(context.resources.getColor(R.color.login_account_text_clolor))
            }

            else -> {
                holder.tv_status.text = "签署失败"
                holder.tv_status.setTextColor(context.resources.getColor(R.color.red_color))
            }
        }

        // A null creation time leaves the view's existing text unchanged.
        listItemEntity.creattime?.let {
            holder.tv_time.text = it
        }
        // The handler captures the position and entity at bind time and is replaced each time the
        // holder is rebound.
        holder.itemView.setOnClickListener {
            listener?.onItemClick(position, listItemEntity)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_agre_list_item, parent, false)
        return ItemHolder(itemView)
    }


    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_contract: TextView = view.findViewById(R.id.contractid)
        val tv_status: TextView = view.findViewById(R.id.status)
        val tv_time: TextView = view.findViewById(R.id.creattime)
    }


}
