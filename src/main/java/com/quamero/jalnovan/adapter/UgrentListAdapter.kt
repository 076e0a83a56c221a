/*
 * Shows UrgentEntity items in a RecyclerView, each row one text line of name and number. setData
 * swaps in a whole new list and rebinds every row. A row click reads the row's current position at
 * click time and passes the position and entity to the listener set by setOnItemClickListener, if
 * there is one.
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
import com.quamero.jalnovan.logic.model.UrgentEntity

import java.util.ArrayList

class UgrentListAdapter(val context: Context, var mDatas:ArrayList<UrgentEntity>) :RecyclerView.Adapter<UgrentListAdapter.ItemHolder>() {
    /**
     * Stays null until setOnItemClickListener is called, and the safe call in the click handler
     * then drops clicks.
     */
    private var listener: OnItemClickListener?=null

    override fun getItemCount(): Int {
       return mDatas.size
    }
    /**
     * Stores the given list reference as it is, so later changes to that list show up only after
     * another notify.
     */
    fun setData(list: ArrayList<UrgentEntity>){
        this.mDatas=list
        notifyDataSetChanged()
    }
    fun setOnItemClickListener(listener: OnItemClickListener){
        this.listener=listener
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {

        var entity=mDatas[position]
        var text: String?=null
        // One exact name gets its number padded with spaces on both sides. All other names get the
        // name, a colon and the number with no padding.
        if (entity.name=="理赔电话"){
            text="${entity.name}：       ${entity.num}       "
        }else{
            text="${entity.name}：${entity.num}"
        }
        holder.tv_name.text=text
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        var view=LayoutInflater.from(parent.context).inflate(R.layout.layout_urgent_item,parent,false)
        val holder=ItemHolder(view)
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Reading the position at click time keeps it in step with mDatas after setData.
                // NO_POSITION, for example during a pending layout, ends the click.
                val adapterPosition = holder.bindingAdapterPosition
                if (adapterPosition == RecyclerView.NO_POSITION) return
                val entity = mDatas[adapterPosition]
                listener?.onItemClick(adapterPosition,entity)
            }
        })
        return holder
    }
    inner class ItemHolder( view: View): RecyclerView.ViewHolder(view) {

        val tv_name=view.findViewById<TextView>(R.id.tv_name)
    }



}
