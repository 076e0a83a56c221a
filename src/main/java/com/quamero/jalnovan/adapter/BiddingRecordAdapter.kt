/*
 * Lists bidding records, showing plate number, driver mobile, creation time and price, with a
 * delete icon on each row that can be hidden. setIsBatch shows or hides that icon on every row by
 * rebinding all of them. Tapping the icon only reports the position and entity to the listener, so
 * actual removal happens when the caller invokes remove. setData replaces the whole list.
 */
package com.quamero.jalnovan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.entity.BiddingRecordEntity
import com.quamero.jalnovan.interface_.OnBiddingListener

class BiddingRecordAdapter(val context: Context, var mDatas: ArrayList<BiddingRecordEntity>, var msgType: Int = 0) : RecyclerView.Adapter<BiddingRecordAdapter.ItemHolder>() {

    private var isBatch: Boolean = false
    private var listener: OnBiddingListener? = null

    override fun getItemCount(): Int {
        return mDatas.size
    }

    /**
     * pos must be a valid index, or removeAt throws. Calling notifyDataSetChanged afterwards
     * rebinds every row, so the positions captured by the delete handlers match the shortened
     * list. notifyItemRemoved alone would leave later rows reporting their old positions.
     */
    fun remove(pos: Int) {
        mDatas?.removeAt(pos)
        notifyItemRemoved(pos)
        notifyDataSetChanged()
    }

    fun setData(list: ArrayList<BiddingRecordEntity>) {
        mDatas = list
        notifyDataSetChanged()
    }

    fun setIsBatch(batch: Boolean) {
        isBatch = batch
        notifyDataSetChanged()
    }

    fun setOnBiddingListener(listener: OnBiddingListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        var entity = mDatas[position]

        if (isBatch) {
            holder.img_del.visibility = View.VISIBLE
        } else {
            holder.img_del.visibility = View.GONE
        }

        // The handler is attached even when the icon is GONE, but a gone view cannot be tapped, so
        // deletes are reported only in batch mode.
        holder.img_del.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                listener?.onDelete(position, entity)
            }
        })
        holder.tv_cph.text = entity.plateNum
        holder.tv_mobile.text = entity.driverMobile
        holder.tv_time.text = entity.createTime


        // The stored price is divided by 100 before display, and a zero or negative price shows as
        // 0元.
        if (entity.biddingPrice > 0) {
            val price = entity.biddingPrice / 100
            holder.tv_price.text = "${price}元"
        } else {
            holder.tv_price.text = "0元"
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_bidding_record_item, parent, false)
        return ItemHolder(view)
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_cph: TextView = view.findViewById(R.id.tv_cph) as TextView
        val tv_mobile: TextView = view.findViewById(R.id.tv_mobile) as TextView
        val tv_price: TextView = view.findViewById(R.id.tv_price) as TextView
        val tv_time: TextView = view.findViewById(R.id.tv_time) as TextView
        val img_del: ImageView = view.findViewById(R.id.img_del) as ImageView
    }
}
