/*
 * Lists points-exchange orders in a RecyclerView, one row per IntegralExchangeEntity, showing gift
 * name, amount, charge, creation time and a state label. Rows come from one layout. Their five
 * text views are looked up once per holder, and onBindViewHolder fills them by position. setData
 * replaces the list and redraws every row.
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
import com.quamero.jalnovan.logic.model.IntegralExchangeEntity

class IntegralExchangeAdapter(val context: Context, var mDatas: ArrayList<IntegralExchangeEntity>) : RecyclerView.Adapter<IntegralExchangeAdapter.ItemHolder>() {

	/**
	 * Being lateinit, reading this before setOnListItemClickListener has run throws
	 * UninitializedPropertyAccessException.
	 */
	private lateinit var listener: OnItemClickListener

	override fun getItemCount(): Int {
		return mDatas.size
	}


	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_integral_exchange_item, parent, false)
		return ItemHolder(view)
	}

	override fun onBindViewHolder(holder: ItemHolder, position: Int) {
		val exchangeEntity = mDatas[position]
		holder.tv_giftName.text = exchangeEntity.giftName
		// Amount and charge are shown as their plain toString text, with no division or decimal
		// formatting, unlike the fuel prices.
		holder.tv_orderAmount.text = exchangeEntity.orderAmount.toString()
		holder.tv_orderCharge.text = exchangeEntity.orderCharge.toString()
		holder.tv_time.text = exchangeEntity.createTime
		// The state is matched as a string. Any code other than 0, 3, 7, 8 or 9 clears the text here.
		when (exchangeEntity.state) {
			"0" -> holder.tv_state.text = "已下单"
			"3" -> holder.tv_state.text = "已发放"
			"7" -> holder.tv_state.text = "支付失败"
			"8" -> holder.tv_state.text = "已拒绝"
			"9" -> holder.tv_state.text = "已取消"
			else -> holder.tv_state.text = ""
		}
	}

	/**
	 * The given list is stored as is, not copied. If the caller changes it later, the rows update
	 * only after another notify call.
	 */
	fun setData(list: ArrayList<IntegralExchangeEntity>) {
		mDatas = list
		notifyDataSetChanged()
	}

	fun setOnListItemClickListener(listener: OnItemClickListener) {
		this.listener = listener
	}

	inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
		val tv_giftName = view.findViewById<TextView>(R.id.tv_giftName)
		val tv_orderAmount = view.findViewById<TextView>(R.id.tv_orderAmount)
		val tv_orderCharge = view.findViewById<TextView>(R.id.tv_orderCharge)
		val tv_state = view.findViewById<TextView>(R.id.tv_state)
		val tv_time = view.findViewById<TextView>(R.id.tv_time)
	}
}
