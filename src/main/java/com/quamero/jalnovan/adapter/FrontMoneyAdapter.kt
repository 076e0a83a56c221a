/*
 * Lists advance-payment bill lines, one MatchmakingFrontMoneyBill per layout_front_money_item row.
 * Each row shows a route, the waybill id, the pay time and the order amount in 元. Rows are
 * display-only: no click handler is attached in this adapter. setData replaces the whole list by
 * reference and redraws it.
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
import com.quamero.jalnovan.interface_.OnMsgSelectListener
import com.quamero.jalnovan.logic.model.MatchmakingFrontMoneyBill

import java.util.ArrayList

/**
 * 垫资模块明细列表
 */
class FrontMoneyAdapter(val context: Context, var mDatas: ArrayList<MatchmakingFrontMoneyBill>) :
    RecyclerView.Adapter<FrontMoneyAdapter.ItemHolder>() {

    override fun getItemCount(): Int {
        return mDatas.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: ArrayList<MatchmakingFrontMoneyBill>) {
        this.mDatas = list
        notifyDataSetChanged()
    }

    private var listener: OnMsgSelectListener? = null

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = mDatas[position]

        // Joins province, city and area for each end with " - " between them, so "P1","C1","A1"
        // and "P2","C2","A2" give "P1C1A1 - P2C2A2".
        val route = item.fromprovince + item.fromcity + item.fromarea + " - " + item.toprovince +
                item.tocity + item.toarea
        holder.tv_address.text = route
        // The id and time are shown through toString() as they are, with no formatting applied
        // here.
        holder.tv_waybillId.text = item.waybillid.toString()
        holder.tv_time.text = item.payTime.toString()
        holder.tv_amount.text = item.orderAmount.toString() + "元"
    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies the layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_front_money_item, parent, false)
        return ItemHolder(view)
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_address = view.findViewById<TextView>(R.id.tv_address)
        val tv_waybillId = view.findViewById<TextView>(R.id.tv_waybillId)
        val tv_time = view.findViewById<TextView>(R.id.tv_time)
        val tv_amount = view.findViewById<TextView>(R.id.tv_amount)
    }
}
