/*
 * Fills one layout_tx_history_item row per YTXEntity and reuses recycled rows. Each row shows the
 * status code as text, the bank name, a masked card number, the apply date and the amount with 元.
 */
package com.jalnovan.library.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.jalnovan.library.R
import com.jalnovan.library.entity.YTXEntity

/** List rows (layout_tx_history_item) of the withdrawals made. */
class JalnoVanYTXAdapter(context: Context, private val list: List<YTXEntity>) : BaseAdapter() {
    private val inflater = LayoutInflater.from(context)

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): Any = list[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: inflater.inflate(R.layout.layout_tx_history_item, parent, false)
        val entity = list[position]
        // Status "1" is pending review, "2" pending payment and "3" completed. Any other value,
        // null included, shows nothing.
        view.findViewById<TextView>(R.id.tv_status).text = when (entity.status) {
            "1" -> "待审核"
            "2" -> "待支付"
            "3" -> "提现完成"
            else -> ""
        }
        view.findViewById<TextView>(R.id.tv_bank_name).text = entity.bankName
        val cardNo = entity.cardNo
        view.findViewById<TextView>(R.id.tv_bank_account).text =
            if (cardNo != null && cardNo.length > 8) cardNo.substring(0, 4) + " **** **** " + cardNo.takeLast(4) else ""
        view.findViewById<TextView>(R.id.tv_time).text = entity.applyDate
        view.findViewById<TextView>(R.id.tv_free).text = "${entity.money} 元"
        return view
    }
}
