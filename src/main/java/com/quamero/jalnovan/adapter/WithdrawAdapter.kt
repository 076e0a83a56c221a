/*
 * Binds a list of withdrawal records to rows of layout_withdraw_item in a RecyclerView. Each row
 * shows the bank name, a masked account number, the fee in yuan, the waybill id, the creation time
 * and a colored review-status label. The list given to the constructor or to setData is held by
 * reference and read at bind time, and setData redraws every row. A row click goes to the listener
 * registered through setOnItemClickListener, passing the row's position and record.
 */
package com.quamero.jalnovan.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.entity.WithdrawnEntity
import com.quamero.jalnovan.interface_.OnItemClickListener

class WithdrawAdapter(val context: Context, var mDatas: ArrayList<WithdrawnEntity>) :
    RecyclerView.Adapter<WithdrawAdapter.ItemHolder>() {
    /**
     * Null until setOnItemClickListener is called; until then row clicks do nothing.
     */
    private var listener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return mDatas.size
    }

    /**
     * 刷新数据
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: ArrayList<WithdrawnEntity>) {
        // The list is stored by reference, so later edits to it only appear after another notify
        // call.
        mDatas = list
        notifyDataSetChanged()
    }

    /**
     * 注册监听
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val entity = mDatas[position]
        // A null or empty name clears the view's text.
        if (!entity.bankname.isNullOrEmpty())
            holder.tv_bankname.text = entity.bankname
        else
            holder.tv_bankname.text = ""

        // Cleared first so that a recycled row does not keep the previous record's account when
        // this record's account is null.
        holder.tv_bankaccout.text = ""
        entity.account?.let {
            // Spaces are stripped before masking, for example "1234 5678 9012 3" becomes 13
            // characters and shows as "1234 **** 9123"; 8 characters or fewer are shown in full.
            val replace = it.replace(" ", "")
            val str = StringBuilder()
            if (replace.length > 8) {
                val prefix = replace.substring(0, 4)
                str.append(prefix)
                str.append(" **** ")
                val substring = replace.substring(replace.length - 4, replace.length)
                str.append(substring)
            } else {
                str.append(replace)
            }
            holder.tv_bankaccout.text = str.toString()
        }
        // The fee is shown in its default string form followed by the yuan sign, so a null fee
        // shows as "null 元".
        holder.tv_zc.text = "${entity.fee} 元"
        holder.tv_waybillid.text = entity.waybillid
        if (!entity.createtime.isNullOrEmpty())
            holder.tv_time.text = entity.createtime
        else
            holder.tv_time.text = ""

        // Each bind replaces the click listener, so a recycled row reports its current record.
        holder.itemView.setOnClickListener {
            listener?.onItemClick(position, entity)
        }

        // -1 and 0 show "not reviewed", 1 shows "approved" and 2 shows "rejected", each in its own
        // color; any other status hides the label.
        when (entity.status) {
            -1, 0 -> {
                holder.tv_status.visibility = View.VISIBLE
                holder.tv_status.text = "未审核"
                holder.tv_status.setTextColor(context.resources.getColor(R.color.login_register_text_clolor))
            }

            1 -> {
                holder.tv_status.visibility = View.VISIBLE
                holder.tv_status.text = "已通过"
                holder.tv_status.setTextColor(context.resources.getColor(R.color.login_bottom_text_clolor))
            }
            2 -> {
                holder.tv_status.visibility = View.VISIBLE
                holder.tv_status.text = "驳回"
                holder.tv_status.setTextColor(context.resources.getColor(R.color.red_color))
            }
            else -> {
                holder.tv_status.visibility = View.GONE
            }
        }
    }

    /**
     * Child views are looked up once per holder and reused on every bind.
     */
    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_bankname = view.findViewById<TextView>(R.id.bankname)
        val tv_bankaccout = view.findViewById<TextView>(R.id.bankaccout)
        val tv_zc = view.findViewById<TextView>(R.id.tv_zc)
        val tv_time = view.findViewById<TextView>(R.id.tv_time)
        val tv_status = view.findViewById<TextView>(R.id.tv_status)
        val tv_waybillid = view.findViewById<TextView>(R.id.tv_waybillid)
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_withdraw_item,
                parent,
                false
            )
        return ItemHolder(view)
    }
}
