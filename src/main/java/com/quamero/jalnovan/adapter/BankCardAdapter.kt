/*
 * Renders bank or payment card entries, each with a "bank(name)" line and an account line styled
 * by card type. setData swaps the whole list and redraws every row, and each row's tap reports its
 * position and entity to the listener. Holders are recycled, so every bind first restores the
 * layout's own background and clears the account text. Only then does it apply the styling for
 * type 1 or type 3.
 */
package com.quamero.jalnovan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.entity.BankCardEntity
import com.quamero.jalnovan.interface_.OnItemClickListener

class BankCardAdapter(val context: Context, var mDatas: ArrayList<BankCardEntity>) : RecyclerView.Adapter<BankCardAdapter.ItemHolder>() {

    internal var listener: OnItemClickListener? = null


    private fun getFontDensity(context: Context): Float {
        return context.resources.displayMetrics.scaledDensity
    }

    private fun sp2px(context: Context?, sp: Int): Double {
        var fontScale: Float? = getFontDensity(context!!)
        return (sp * (fontScale ?: throw NullPointerException()) + 0.5)
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    fun setData(list: ArrayList<BankCardEntity>) {
        mDatas = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        var entity = mDatas[position]

        // For example, bank "ABC" and name "Li" give "ABC(Li)".
        var bankinfo = entity.bank + "(" + entity.name + ")"
        holder.tv_bank_info.text = bankinfo
        var account: String? = entity.account

        // Card type 1 shows the account as stored. Any type other than 1 or 3 keeps the layout's
        // own background and shows no account text.
        holder.item_main.background = holder.default_bg
        // This reset stops a recycled holder from carrying the previous row's card background or
        // account text into a row of another type.
        holder.tv_account_info.text = ""
        if (entity.cardtype == 1) {
            holder.item_main.setBackgroundResource(R.drawable.img_zfb_bg_new)
            holder.tv_account_info.text = account
        } else if (entity.cardtype == 3) {
            holder.item_main.setBackgroundResource(R.drawable.img_yhk_bg_new)
            // Spaces are stripped first so that the length check and the last four characters
            // count only account characters.
            account = account?.replace(" ", "")
            if (account != null) {
                val sb = StringBuilder()

                // Accounts of 8 characters or fewer are shown whole. A null account shows no
                // account text.
                if (account.length > 8) {
                    // For example, "6222 0000 1111 2345" has 16 characters after stripping and
                    // shows as "**** **** **** 2345", keeping only the last four.
                    sb.append("**** ")
                            .append("**** ")
                            .append("**** ")
                    val substring = account.substring(account.length - 4, account.length)
                    sb.append(substring)
                } else {
                    sb.append(account)
                }
                holder.tv_account_info.text = sb.toString()
            }
        }


        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Position and entity are captured at bind time, so after setData they are correct
                // only because notifyDataSetChanged rebinds every row.
                listener?.onItemClick(position, entity)
            }
        })
    }


    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_bank_info: TextView = view.findViewById<View>(R.id.tv_bankinfo) as TextView
        val tv_account_info: TextView = view.findViewById<View>(R.id.tv_accountinfo) as TextView
        val item_main: LinearLayout = view.findViewById<View>(R.id.item_main) as LinearLayout
        /**
         * This is read when the holder is created, before any bind has replaced it, so it is
         * always the layout's original background. onBindViewHolder puts it back on each bind.
         */
        val default_bg = item_main.background
        val img_logo: ImageView = view.findViewById<View>(R.id.img_logo) as ImageView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_bankcard_item, parent, false)

        return ItemHolder(view)
    }
}
