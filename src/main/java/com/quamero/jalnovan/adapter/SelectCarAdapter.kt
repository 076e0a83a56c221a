/*
 * Lists CarInfo entries, each with a plate-number TextView and a CheckBox. Checking the box,
 * directly or by tapping the row, reports that row's position and CarInfo to the listener 500 ms
 * later. Both listeners are set again in every onBindViewHolder call, which replaces whatever a
 * recycled holder carried before. setData swaps the backing list and rebinds all rows.
 */
package com.quamero.jalnovan.adapter

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.entity.CarInfo
import com.quamero.jalnovan.interface_.OnItemClickListener

import java.util.ArrayList

class SelectCarAdapter constructor(
    val context: Context,
    var mDatas: ArrayList<CarInfo>
) : RecyclerView.Adapter<SelectCarAdapter.ItemHolder>() {


    private var listener: OnItemClickListener? = null;

    /**
     * scaledDensity combines the display density with the user's font-size setting, so sp values
     * follow that setting.
     */
    private fun getFontDensity(context: Context): Float {
        val metrics = context.resources.displayMetrics
        return metrics.scaledDensity
    }


    /**
     * The added 0.5 makes truncation to an int round to the nearest pixel: a scaledDensity of 2.75
     * and 14 sp give 38.5 + 0.5 = 39.0, which becomes 39. A null context throws
     * NullPointerException.
     */
    private fun sp2px(context: Context?, sp: Int): Double {
        val fontDensity = context?.let { getFontDensity(it) }
        if (fontDensity != null) {
            return fontDensity * sp + 0.5
        } else {
            throw (NullPointerException())
        }
    }


    override fun getItemCount(): Int {
        return mDatas.size;
    }

    fun setData(list: ArrayList<CarInfo>) {
        this.mDatas = list;
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val carInfo = mDatas[position]
        // The plate text is set only when it is non-empty; otherwise the TextView keeps the text
        // it already has.
        if (carInfo.licenseplateno != null && carInfo.licenseplateno.length > 0)
            holder.tv_cph.setText(
                carInfo.licenseplateno
            )
        // This fires only on a change to checked, and unchecking does nothing. position and
        // carInfo are the values captured at bind time.
        holder.checkBox.setOnCheckedChangeListener { button, b ->
            if (b) {
                // The Handler posts to the looper of the thread running the bind, and the callback
                // runs 500 ms after the box becomes checked.
                Handler().postDelayed({
                    listener?.let {
                        it.onItemClick(position, carInfo)
                    }
                }, 500)
            }
        }
        // A tap anywhere on the row checks the box, which goes through the checked-change listener
        // above. Tapping an already-checked row raises no change event, so no callback follows.
        holder.itemView.setOnClickListener {
            holder.checkBox.isChecked = true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_select_car_item, parent, false)
        return ItemHolder(view)
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        //车牌号
        val tv_cph: TextView = view.findViewById(R.id.tv_cph)
        //checkbox
        val checkBox: CheckBox = view.findViewById(R.id.checkBox)
    }

}
