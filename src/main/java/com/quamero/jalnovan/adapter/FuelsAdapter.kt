/*
 * Binds a list of FuelsEntity records to rows of a RecyclerView, showing name, price, guide price
 * and a status label. Each row is inflated from one layout, its text views are looked up once in
 * ItemHolder, and onBindViewHolder fills them by position. setData swaps the whole list and
 * redraws every row.
 */
package com.quamero.jalnovan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.entity.FuelsEntity

class FuelsAdapter(val context: Context, var mDatas: ArrayList<FuelsEntity>) : RecyclerView.Adapter<FuelsAdapter.ItemHolder>() {

	override fun getItemCount(): Int {
		return mDatas.size
	}

	fun setData(list: ArrayList<FuelsEntity>) {
		mDatas = list
		notifyDataSetChanged()
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_fuels_item, parent, false)
		return ItemHolder(view)
	}

	override fun onBindViewHolder(holder: ItemHolder, position: Int) {
		val fuel = mDatas[position]
		// Each field is blanked before its null check, so a recycled holder never keeps an earlier
		// row's text when the new entity's value is null.
		holder.tv_fuels_name.text = ""
		fuel.fuelName?.let {
			holder.tv_fuels_name.text = it
		}
		holder.tv_price.text = ""
		fuel.price?.let {
			// Stored prices are divided by 100 and shown with two decimals plus a currency suffix,
			// e.g. a stored 756 becomes "7.56 元".
			var num = (it.toDouble() / 100)
			val str = String.format("%.2f", num)
			holder.tv_price.text = "$str 元"
		}
		holder.tv_guide_price.text = ""
		fuel.guidePrice?.let {
			var num = (it.toDouble() / 100)
			val str = String.format("%.2f", num)
			holder.tv_guide_price.text = "$str 元"
		}
		// Only status 0 takes the second label and colour; any other value, negatives included,
		// takes this branch.
		if (fuel.status != 0) {
			holder.tv_fuel_status.text = "暂用"
			holder.tv_fuel_status.setTextColor(context.resources.getColor(R.color.login_bottom_text_clolor))
		} else {
			holder.tv_fuel_status.text = "正常"
			holder.tv_fuel_status.setTextColor(context.resources.getColor(R.color.oil_status_color))
		}
	}

	inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {

		val tv_fuels_name = view.findViewById<TextView>(R.id.oil_name)

		val tv_price = view.findViewById<TextView>(R.id.oil_price)

		val tv_guide_price = view.findViewById<TextView>(R.id.oil_guide_price)

		val tv_fuel_status = view.findViewById<TextView>(R.id.oil_status)
	}
}
