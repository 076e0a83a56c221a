/*
 * Shows NotWithdrawnEntity records as rows with start and end location, remaining price, creation
 * time, waybill id, a tag for business type 5 and a checkbox. setData replaces the list, and
 * setShowCheckBox switches the checkbox for all rows. Both rebind everything. Row clicks go to an
 * OnItemClickListener when one is set.
 */
package com.quamero.jalnovan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.entity.NotWithdrawnEntity
import com.quamero.jalnovan.interface_.OnItemClickListener

class NoWithdrawAdapter(val context: Context,var mDatas: ArrayList<NotWithdrawnEntity>): RecyclerView.Adapter<NoWithdrawAdapter.ItemHolder>() {
    /**
     * Nullable, so taps on rows are ignored until setOnItemClickListener is called.
     */
    private var listener: OnItemClickListener? = null
    /**
     * Starts true, so checkboxes show until setShowCheckBox(false) is called.
     */
    private var isShowCheckBox: Boolean = true


    override fun getItemCount(): Int {
        return mDatas.size

    }
    fun setData(list : ArrayList<NotWithdrawnEntity>){
        this.mDatas = list
        notifyDataSetChanged()
    }


    fun setOnItemClickListener(listener: OnItemClickListener){
        this.listener = listener

    }

    /**
     * One flag serves the whole list, so the full rebind applies it to every row at once.
     */
    fun setShowCheckBox(showCheckBox: Boolean) {
        isShowCheckBox = showCheckBox
        notifyDataSetChanged()
    }

    /**
     * Every view gets a value in both branches, so a recycled row never shows the previous
     * record's text or tag.
     */
    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val entity = mDatas[position]
        // Only businesstype 5 shows the tag. Every other value, 0 included, hides it.
        if (entity.businesstype != 5){
            holder.layout_matchmaking_tag.visibility = View.GONE
        }else{
            holder.layout_matchmaking_tag.visibility = View.VISIBLE
        }
        // Null and empty locations both become an empty string rather than leaving the old text.
        if (!entity.fromlocation.isNullOrEmpty()){
            holder.tv_start.setText(entity.fromlocation)
        }else{
            holder.tv_start.setText("")
        }
        if (!entity.tolocation.isNullOrEmpty()){
            holder.tv_end.setText(entity.tolocation)
        }else{
            holder.tv_end.setText("")
        }
        // Shown as the value's toString followed by " 元". No null check is done here.
        holder.tv_price.setText(entity.surplusprice.toString() + " 元")
        if (!entity.createtime.isNullOrEmpty()){
            holder.tv_time.setText(entity.createtime)
        }else{
            holder.tv_time.setText("")
        }
        holder.tv_waybillid.setText(entity.waybillid)
        // A new listener is made on each bind. It captures that bind's position and entity.
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                listener?.onItemClick(position,entity)
            }

        })



        // Only the checkbox's visibility is set here, from the shared flag.
        if (isShowCheckBox){
            holder.checkBox.visibility = View.VISIBLE
        }else{
            holder.checkBox.visibility = View.GONE
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_nowithdraw_item, parent, false)
        return ItemHolder(view)
    }
    /**
     * Looks up the views of layout_nowithdraw_item once per inflated row.
     */
    inner class ItemHolder(view: View): RecyclerView.ViewHolder(view) {
        val tv_time: TextView = view.findViewById(R.id.tv_time)
        val tv_start: TextView = view.findViewById(R.id.tv_start)
        val tv_end: TextView = view.findViewById(R.id.tv_end)
        val tv_price: TextView = view.findViewById(R.id.tv_price)
        val checkBox: CheckBox = view.findViewById(R.id.checkBox)
        val tv_waybillid: TextView  =view.findViewById(R.id.tv_waybillid)
        val layout_matchmaking_tag: LinearLayout = view.findViewById(R.id.layout_matchmaking_tag)



    }
}
