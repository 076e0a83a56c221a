/*
 * Supplies one row per string in mDatas, each inflated from layout_progressbar_item with a holder
 * that keeps its name, price and progress views. The row count follows mDatas.size, and setData
 * swaps the list and redraws all rows.
 */
package com.quamero.jalnovan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.interface_.OnItemClickListener

class ProgressListAdapter(val context: Context, var mDatas: ArrayList<String>) :
    RecyclerView.Adapter<ProgressListAdapter.ItemHolder>() {

    private var listener: OnItemClickListener? = null

    override fun getItemCount() = mDatas.size

    /**
     * The new list is kept by reference, so later edits to it by the caller appear only after
     * another notify call.
     */
    fun setData(list: ArrayList<String>) {
        mDatas = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val rootView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_progressbar_item, parent, false)
        return ItemHolder(rootView)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {

    }

    /**
     * Child views are looked up once per inflated row, so binding never has to search the view
     * tree again.
     */
    inner class ItemHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val tv_name: TextView = view.findViewById(R.id.tv_name)
        val tv_price: TextView = view.findViewById(R.id.tv_price)
        val progress: ProgressBar = view.findViewById(R.id.progress)
    }
}
