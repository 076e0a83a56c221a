/*
 * Shows a list of not-yet-withdrawn orders as checkable rows and lets the user pick which ones to
 * withdraw. Each row's checkbox writes straight back into its entity's isCheck flag, so the data
 * list itself holds the selection. setSelect changes that flag in bulk, and getSelectInfo reads it
 * out. Whether a row can be checked depends on pairing its businesstype with the adapter's
 * payType. The same pairing test is repeated in setSelect, in binding and in both click handlers,
 * so all four must change together.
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
import com.quamero.jalnovan.utils.showToast

/**
 * payType is read on every bind and click, so changing it takes effect for rows as they are
 * rebound.
 */
class WithDrawnSelectAdapter(val context: Context, var mDatas: ArrayList<NotWithdrawnEntity>,var payType:Int) : RecyclerView.Adapter<WithDrawnSelectAdapter.ItemHolder>() {
    private var listener: OnItemClickListener? = null
    override fun getItemCount(): Int {
        return mDatas.size
    }

    /**
     * Keeps the caller's list rather than a copy, so later isCheck changes made by the rows are
     * visible in that list too.
     */
    fun setData(list: ArrayList<NotWithdrawnEntity>) {
        this.mDatas = list
        notifyDataSetChanged()
    }
    fun setOnItemClickListener(listener: OnItemClickListener){
        this.listener = listener
    }
    /**
     * Builds a new list holding the same entity objects whose isCheck is true, in adapter order.
     * It returns an empty list when nothing is checked or mDatas is empty.
     */
    fun getSelectInfo() : ArrayList<NotWithdrawnEntity> {
       val lists = ArrayList<NotWithdrawnEntity>()
      for(dto in mDatas)
      {
          if(dto.isCheck)
          {
              lists.add(dto)
          }
      }
        return lists
    }

    // Orders with businesstype 5 can only be withdrawn with payType 1 (Alipay), all others only with payType 3 (bank card)
    fun setSelect( flag :Boolean){
        // Rows that fail the payType test are skipped, so they keep whatever isCheck value they
        // already had instead of being cleared.
        for(i in 0 until mDatas.size)
        {
            if(mDatas[i].businesstype!=5)
            {
                if(payType ==3)
                {
                    mDatas[i].isCheck = flag
                }

            }else{
                if(payType ==1)
                {
                    mDatas[i].isCheck = flag
                }
            }

        }
        // Every row is rebound so that the checkboxes show the new flags.
        notifyDataSetChanged()
    }
    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val entity = mDatas[position]
        if(!entity.fromlocation.isNullOrEmpty())
        {
            holder.tv_start.setText(entity.fromlocation)
        }else{
            holder.tv_start.setText("")
        }
        if(!entity.tolocation.isNullOrEmpty())
        {
            holder.tv_end.setText(entity.tolocation)
        }else{
            holder.tv_end.setText("")
        }
        // The remaining amount is shown with a currency suffix, for example surplusprice 12.5
        // displays as "12.5 元".
        holder.tv_price.setText("${entity.surplusprice} 元")
        if(!entity.createtime.isNullOrEmpty())
        {
            holder.tv_time.setText(entity.createtime)
        }else{
            holder.tv_time.setText("")
        }
        // v1 is shown only when payaccount, paybank and payname are all non-empty.
        if(entity.payaccount.isNullOrEmpty()|| entity.paybank.isNullOrEmpty()||entity.payname.isNullOrEmpty())
        {
            holder.v1.visibility = View.GONE
        }else{
            holder.v1.visibility = View.VISIBLE
        }
        holder.tv_waybillid.setText(entity.waybillid)
        // The old listener must be detached first. Otherwise, setting isChecked on a recycled
        // holder would fire the previous row's listener and overwrite that other entity's flag.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.isChecked = entity.isCheck
        // A row whose businesstype does not match payType has a non-clickable checkbox, so a
        // direct tap on the box does not change it.
        if(entity.businesstype!=5)
        {
            holder.layout_matchmaking_tag.visibility =  View.GONE
            if(payType ==3)
            {
                holder.checkBox.isClickable = true
            }else{
                holder.checkBox.isClickable = false
            }
        }else{
            holder.layout_matchmaking_tag.visibility =  View.VISIBLE
            if(payType ==1)
            {
                holder.checkBox.isClickable = true
            }else{
                holder.checkBox.isClickable = false
            }
        }
        // Toggling isChecked from code in the click handlers below also passes through here, and
        // that is how row taps reach the entity.
        holder.checkBox.setOnCheckedChangeListener { compoundButton, b ->
            mDatas[position].isCheck = b
        }

        // A tap on this area toggles eligible rows without showing any toast. An ineligible row
        // stays unchanged.
        holder.layout_top.setOnClickListener {
            if(entity.businesstype!=5)
            {
                if(payType ==3)
                {
                    holder.checkBox.isChecked = !holder.checkBox.isChecked
                }else{
                    holder.checkBox.isClickable = false
                }
            }else{
                if(payType ==1)
                {
                    holder.checkBox.isChecked = !holder.checkBox.isChecked
                }else{
                    holder.checkBox.isClickable = false
                }
            }

        }
        // A tap elsewhere on the row toggles eligible rows. For an ineligible row, it shows a
        // toast with the waybill id saying which account type that order needs.
        holder.itemView.setOnClickListener {
            if(entity.businesstype!=5)
            {
                if(payType ==3)
                {
                    holder.checkBox.isChecked = !holder.checkBox.isChecked
                }else{
                    holder.checkBox.isClickable = false
                    showToast("运单号："+entity.waybillid+" 提现必须为银行卡！")
                }
            }else{
                if(payType ==1)
                {
                    holder.checkBox.isChecked = !holder.checkBox.isChecked
                }else{
                    showToast("运单号："+entity.waybillid+" 提现必须为支付宝账号！")
                }
            }

        }
        // Forwards the position and entity to the registered listener. Nothing happens if no
        // listener has been set.
        holder.tv_details.setOnClickListener{
            listener?.onDetialsClick(position,entity)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val root =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_nowithdraw_item, parent, false)
        return ItemHolder(root)
    }

    /**
     * Looks up the row's views once per inflated layout, so binding only fills values and does not
     * search the view tree again.
     */
    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_time = view.findViewById<TextView>(R.id.tv_time)
        val tv_start = view.findViewById<TextView>(R.id.tv_start)
        val tv_end = view.findViewById<TextView>(R.id.tv_end)
        val tv_price = view.findViewById<TextView>(R.id.tv_price)
        val checkBox = view.findViewById<CheckBox>(R.id.checkBox)
        val layout_top = view.findViewById<LinearLayout>(R.id.layout_top)
        val tv_waybillid = view.findViewById<TextView>(R.id.tv_waybillid)
        val v1  = view.findViewById<View>(R.id.v1)
        val tv_details  = view.findViewById<TextView>(R.id.tv_details)
        val layout_matchmaking_tag  = view.findViewById<LinearLayout>(R.id.layout_matchmaking_tag)
    }

}
