/*
 * Shows help-document titles in a RecyclerView and passes row taps to an optional
 * OnItemClickListener along with the row's position and entity. setData replaces the list
 * wholesale and redraws. The listener may be set at any time because it is read only when a tap
 * happens.
 */
package com.quamero.jalnovan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.entity.HelperDocEntity
import com.quamero.jalnovan.interface_.OnItemClickListener

class HelperListAdapter(val context: Context, var mDatas: ArrayList<HelperDocEntity>) : RecyclerView.Adapter<HelperListAdapter.ItemHolder>() {

	private var listener: OnItemClickListener? = null

	override fun getItemCount(): Int {
		return mDatas.size
	}


	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_helperlist_item, parent, false)
		return ItemHolder(view)
	}

	override fun onBindViewHolder(holder: ItemHolder, position: Int) {
		val doc = mDatas[position]
		// No blanking is done first, so a null title leaves the text a recycled holder already
		// shows.
		doc.title?.let {
			holder.tv_doc_title.text = it
		}
		// The listener is null-checked at tap time, so taps before setOnListItemClickListener do
		// nothing.
		holder.itemView.setOnClickListener { listener?.let { it.onItemClick(position, doc) } }
	}

	fun setData(list: ArrayList<HelperDocEntity>) {
		mDatas = list
		notifyDataSetChanged()
	}

	fun setOnListItemClickListener(listener: OnItemClickListener) {
		this.listener = listener
	}

	inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
		val tv_doc_title = view.findViewById<TextView>(R.id.tv_doc_title)

	}
}
