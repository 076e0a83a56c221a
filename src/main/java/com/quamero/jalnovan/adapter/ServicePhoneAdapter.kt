/*
 * Lists service phone entries as rows showing a name followed by a full-width colon, with the
 * number beside it. The click handler is attached once per holder when the holder is created. It
 * reads the holder's current bindingAdapterPosition on each tap and reports that entry from mDatas
 * to the listener. setData swaps the list and redraws every row.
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
import com.quamero.jalnovan.logic.model.UrgentEntity

class ServicePhoneAdapter(val context: Context, var mDatas: ArrayList<UrgentEntity>) : RecyclerView.Adapter<ServicePhoneAdapter.ItemHolder>() {
    // 1.数组大小
    override fun getItemCount(): Int {
        return mDatas.size
    }

    // 2.匹配数据
    @SuppressLint("NotifyDataSetChanged")
    fun setData(list : ArrayList<UrgentEntity>) {
        this.mDatas = list
        this.notifyDataSetChanged()
    }

    // 3.设置点击事件
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val service_num : TextView = view.findViewById(R.id.service_num)
        val tv_service_num : TextView = view.findViewById(R.id.tv_service_num)
    }

    // 4. 布局填充器
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_service_phone_item, parent, false)
        val holder = ItemHolder(view)
        holder.itemView.setOnClickListener {
            // During a removal or a pending full refresh the position can be NO_POSITION, and the
            // tap is then ignored instead of indexing mDatas with -1.
            val pos = holder.bindingAdapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            val data = mDatas[pos]
            listener?.onItemClick(pos,data)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val data = mDatas[position]
        holder.service_num.text = data.name + "："
        // num is converted with toString, so a name "Fire" with num 119 shows as "Fire：" and
        // "119".
        holder.tv_service_num.text = data.num.toString()
    }

}
