/*
 * Lists WaybillOther price entries, each row showing a name, a value with a unit suffix and an
 * action label that appears only for some entries. Clicks are caught only on the action label, not
 * the whole row, and are passed on with position and entry to the listener set by
 * setOnItemClickListener. setData replaces the list and rebinds all rows.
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
import com.quamero.jalnovan.logic.model.WaybillOther

class WaybillOtherListAdapter(val context: Context, var mDatas:List<WaybillOther>) :RecyclerView.Adapter<WaybillOtherListAdapter.ItemHolder>() {
    /**
     * Null until a listener is set, in which case clicks on the action label do nothing.
     */
    private var listener: OnItemClickListener?=null

    override fun getItemCount(): Int {
       return mDatas.size
    }
    fun setData(list: List<WaybillOther>){
        this.mDatas=list
        notifyDataSetChanged()
    }
    fun setOnItemClickListener(listener: OnItemClickListener){
        this.listener=listener
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {

        var entity=mDatas[position]
        holder.tv_name.text="${entity.priceName}"
        // The value is followed by a space and the unit text.
        holder.tv_value.text="${entity.priceValue} 元"

        // The label shows only when isAgree and isShould are both 0. For example, isAgree=0 with
        // isShould=1 hides it. The else branch matters because holders are reused, so a label left
        // visible by an earlier row must be hidden again.
        if (entity.isAgree==0&&entity.isShould==0){
            holder.tv_action.visibility=View.VISIBLE
        }else{
            holder.tv_action.visibility=View.GONE
        }


    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        var view=LayoutInflater.from(parent.context).inflate(R.layout.layout_waybill_other_item,parent,false)
        val holder=ItemHolder(view)

        // The listener is attached once per holder when it is created, not on each bind. Each tap
        // then resolves its entry through the current position.
        holder.tv_action.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The position is looked up when the click happens, so it still matches mDatas
                // after setData; a click before the next layout pass is ignored.
                val adapterPosition = holder.bindingAdapterPosition
                if (adapterPosition == RecyclerView.NO_POSITION) return
                val entity = mDatas[adapterPosition]
                listener?.onItemClick(adapterPosition, entity)
            }
        })
        return holder
    }
    inner class ItemHolder( view: View): RecyclerView.ViewHolder(view) {

        val tv_name=view.findViewById<TextView>(R.id.tv_name)
        val tv_value=view.findViewById<TextView>(R.id.tv_value)
        /**
         * This is the only view in the row that reacts to clicks.
         */
        val tv_action=view.findViewById<TextView>(R.id.tv_action)

    }



}
