/*
 * Adapter whose shown list starts as the first maxCount banks. getFilter's performFiltering picks
 * the banks whose name contains the trimmed typed text, capped at maxCount. publishResults swaps
 * that result into shown, which getCount, getItem and getView read.
 */
package com.quamero.jalnovan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.quamero.jalnovan.entity.BankNameEntity

/**
 * Suggestions for the bank-name AutoCompleteTextView: the banks whose name contains the typed
 * text, at most maxCount of them. Choosing one puts its bankName into the field.
 */
class AutoCompleteAdapter(
    private val context: Context,
    private val banks: List<BankNameEntity>,
    private val maxCount: Int
) : BaseAdapter(), Filterable {

    private var shown: List<BankNameEntity> = banks.take(maxCount)

    override fun getCount(): Int = shown.size

    override fun getItem(position: Int): BankNameEntity = shown[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses convertView. The inflated layout's root is a TextView, which the cast below
        // needs.
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(android.R.layout.simple_dropdown_item_1line, parent, false)
        (view as TextView).text = shown[position].bankName
        return view
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val key = constraint?.toString()?.trim() ?: ""
            // An empty key matches every bank, and the match is case-sensitive. For example, a key
            // with maxCount 5 keeps at most five banks containing it, in input order.
            val list = banks.filter { key.isEmpty() || it.bankName.contains(key) }.take(maxCount)
            return FilterResults().apply {
                values = list
                count = list.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // A null or non-list result empties the list.
            shown = (results?.values as? List<BankNameEntity>) ?: emptyList()
            if (shown.isNotEmpty()) notifyDataSetChanged() else notifyDataSetInvalidated()
        }

        // This string is what the text field receives when a suggestion is chosen.
        override fun convertResultToString(resultValue: Any?): CharSequence =
            (resultValue as? BankNameEntity)?.bankName ?: ""
    }
}
