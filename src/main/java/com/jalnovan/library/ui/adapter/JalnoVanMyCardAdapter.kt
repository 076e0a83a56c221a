/*
 * Shows a list of driver bank cards as rows, each with a masked card number, the owner name, the
 * bank name and a delete icon. The card list can be replaced through setList, which refreshes the
 * rows. getView reuses row views by keeping their child views in a ViewHolder stored in the view's
 * tag. Taps on a row or its delete icon go to the registered OnCardItemClickListener, together
 * with that row's position and card.
 */
package com.jalnovan.library.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.jalnovan.library.R
import com.jalnovan.library.entity.CpmttDriverBankCard

/**
 * The list may start as null, and getCount then reports zero rows.
 */
class JalnoVanMyCardAdapter(private val context: Context, private var mList: List<CpmttDriverBankCard>?) : BaseAdapter() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    internal var listener: OnCardItemClickListener? = null

    /**
     * notifyDataSetChanged makes the list view request fresh rows from getView for the new list.
     */
    fun setList(list: List<CpmttDriverBankCard>) {
        mList = list
        notifyDataSetChanged()
    }


    override fun getCount(): Int {
        return mList?.size ?: 0
    }

    override fun getItem(position: Int): Any {
        return mList!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var view: View
        // A new row is inflated and its child lookups are cached in the tag. A recycled row reads
        // that tag back, so every row this adapter builds must carry a ViewHolder.
        if (convertView == null) {
            holder = ViewHolder()
            view = mInflater.inflate(R.layout.mycard_item, null)
            holder.itemView = view.findViewById(R.id.cardview) as CardView
            holder.mTextAccount = view.findViewById(R.id.tv_account) as TextView
            holder.mTextType = view.findViewById(R.id.tv_type) as TextView
            holder.mTextName = view.findViewById(R.id.tv_name) as TextView
            holder.mImgDel = view.findViewById(R.id.img_del) as ImageView
            view.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            view = convertView
        }
        val c = mList!![position]
        // Both click handlers are set again on every bind, so a recycled row reports its current
        // position and card instead of the ones it first showed.
        holder.mImgDel!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (listener != null)
                    listener!!.onCardDelClick(position, c)
            }
        })
        val cardno = c.cardNo
        // Longer card numbers show only their last four digits
        if (cardno!!.length > 4) {
            // For example, "1234567890" gives substring(6, 10), which is "7890".
            holder.mTextAccount!!.text = cardno.substring(cardno.length - 4, cardno.length)
        } else {
            holder.mTextAccount!!.text = cardno
        }
        holder.mTextType!!.text = c.ownerName
        holder.mTextName!!.text = c.bankName
        holder.itemView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (listener != null)
                    listener!!.onCardItemClick(position, c)
            }
        })
        return view
    }

    class ViewHolder {
        var itemView: CardView? = null
        var mTextAccount: TextView? = null
        var mTextType: TextView? = null
        var mTextName: TextView? = null
        var mImgDel: ImageView? = null
    }

    /**
     * The handlers read listener only when a tap happens, so it can be set after the rows are
     * already showing.
     */
    fun setOnCardItemClickListener(listener: OnCardItemClickListener) {
        this.listener = listener
    }

    interface OnCardItemClickListener {
        fun onCardDelClick(pos: Int, entity: CpmttDriverBankCard)
        fun onCardItemClick(pos: Int, entity: CpmttDriverBankCard)
    }
}
