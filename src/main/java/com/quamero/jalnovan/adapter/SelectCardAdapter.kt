/*
 * Shows bank cards as selectable rows, each with a bank name, account text, a type icon and a
 * checkbox. Tapping a row checks its box, and checking the box reports that row's position and
 * card to the registered listener half a second later. setData replaces the whole list and redraws
 * every row. The listener is read only when the delayed callback runs, so a check made before
 * setOnItemClickListener is called reports nothing.
 */
package com.quamero.jalnovan.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.entity.BankCardEntity
import com.quamero.jalnovan.interface_.OnItemClickListener

class SelectCardAdapter(val context: Context, var mDatas: ArrayList<BankCardEntity>) : RecyclerView.Adapter<SelectCardAdapter.ItemHolder>(){
    // 1.字体缩放密度与sp转px
    private fun getFontDensity(context: Context): Float {
        return context.resources.displayMetrics.scaledDensity
    }
    private fun sp2px(context: Context?,spValue:Int):Double{
        return getFontDensity(context!!) * spValue + 0.5
    }

    // 2.数组大小
    override fun getItemCount(): Int {
        return mDatas.size
    }

    // 3.匹配数据
    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: ArrayList<BankCardEntity>) {
        this.mDatas = list
        this.notifyDataSetChanged()
    }

    // 4.设置点击事件
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        // bankname
        val tv_bankname: TextView = view.findViewById(R.id.tv_bankname)
        // account
        val tv_account: TextView = view.findViewById(R.id.tv_account)
        // 复选框
        val checkBox: CheckBox = view.findViewById(R.id.checkBox)
        // type
        val img_type: ImageView = view.findViewById(R.id.img_type)

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_selectcard_item, parent, false)
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val entity = mDatas[position]
        // A cardtype of exactly 1 gets the img_zfb_logo icon, and any other value, such as 0 or 2,
        // gets the yellow bank icon.
        if (entity.cardtype != 1){
            holder.img_type.setImageResource(R.mipmap.icon_yellow_bank)
        }else{
            holder.img_type.setImageResource(R.mipmap.img_zfb_logo)
        }
        // A null or empty bank name clears whatever text the recycled view already holds.
        if (!entity.bank.isNullOrEmpty()){
            holder.tv_bankname.text = entity.bank
        } else {
            holder.tv_bankname.text = ""
        }
        // Unlike the bank name, an empty account string is shown as it is, and only null is
        // replaced by "".
        if (entity.account != null){
            holder.tv_account.text = entity.account
        } else {
            holder.tv_account.text = ""
        }
        // The previous listener is removed before the box is reset, so unchecking a recycled row
        // does not run the old row's callback, and every bind starts unchecked.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.isChecked = false
        holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                // The callback runs 500 ms after the check and uses the position and entity
                // captured when this row was bound.
                Handler().postDelayed(Runnable {
                    listener?.onItemClick(position,entity)
                },500)
            }
        }
        // Tapping the row only checks the box, so a box that is already checked stays checked and
        // fires nothing more.
        holder.itemView.setOnClickListener {
            holder.checkBox.isChecked = true
        }
    }
}
