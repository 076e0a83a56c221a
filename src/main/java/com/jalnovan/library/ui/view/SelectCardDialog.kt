/*
 * Dialog that lists the bank cards passed to getInstance. The cards travel in the arguments under
 * "cards", and onCreateView shows one row per card with bank, owner and the last four card digits.
 * A tap dismisses the dialog and passes the row index and card to the listener.
 */
package com.jalnovan.library.ui.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.jalnovan.library.base.CBaseDialogFragment
import com.jalnovan.library.entity.CpmttDriverBankCard

/** Lists bank cards (bank, owner, last digits); tapping one reports it and closes the dialog. */
class SelectCardDialog : CBaseDialogFragment() {
    private var listener: OnSelectListener? = null

    interface OnSelectListener {
        fun onSelect(pos: Int, uCardEntity: CpmttDriverBankCard)
    }

    fun setOnSelectListener(listener: OnSelectListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A missing or non-list argument gives an empty list.
        @Suppress("UNCHECKED_CAST")
        val cards = arguments?.getSerializable("cards") as? ArrayList<CpmttDriverBankCard> ?: arrayListOf()
        val ctx = inflater.context
        val layout = column(ctx)
        layout.text("选择银行卡", 17f)
        val list = ListView(ctx)
        list.adapter = ArrayAdapter(ctx, android.R.layout.simple_list_item_1, cards.map {
            // takeLast(4) gives the whole number when it is shorter, and empty parentheses when
            // cardNo is null. For example, "6222001234" shows "(1234)".
            val no = it.cardNo ?: ""
            "${it.bankName ?: ""}  ${it.ownerName ?: ""}  (${no.takeLast(4)})"
        })
        list.setOnItemClickListener { _, _, position, _ ->
            dismissAllowingStateLoss()
            // position indexes cards directly, because the adapter rows were mapped from cards in
            // order.
            listener?.onSelect(position, cards[position])
        }
        layout.addView(list)
        return layout
    }

    companion object {
        @JvmStatic
        fun getInstance(cards: ArrayList<CpmttDriverBankCard>): SelectCardDialog {
            val f = SelectCardDialog()
            f.arguments = Bundle().apply { putSerializable("cards", cards) }
            return f
        }
    }
}
