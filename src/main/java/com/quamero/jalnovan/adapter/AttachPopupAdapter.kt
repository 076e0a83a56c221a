/*
 * Shows menu entries, each an icon with a label, in a popup attached to a control, and reports
 * taps through a listener. The row count comes from menus, and icons is read at the same position,
 * so icons must hold at least as many entries as menus or binding throws. Each bound row's click
 * handler calls whichever listener is set when the tap happens, passing the row position and its
 * label.
 */
package com.quamero.jalnovan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.interface_.OnAttachPopupListener

/**
 * 附着在控件上的popupwindow的adapter
 * 监听器中的第一个参数为子view的 position
 *
 */
class AttachPopupAdapter(val context: Context, var menus: Array<String>, var icons: IntArray) : RecyclerView.Adapter<AttachPopupAdapter.ItemHolder>() {

    /**
     * Stays null until setOnAttachPopupListener is called, and taps are then silently ignored
     * because of the safe call in the click handler.
     */
    private var listener: OnAttachPopupListener? = null

    override fun getItemCount(): Int {
        return menus.size
    }

    fun setOnAttachPopupListener(listener: OnAttachPopupListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.img.setImageResource(icons[position])
        holder.tv_name.text = menus[position]
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The position and label are those captured when the row was bound, so replacing
                // menus needs a rebind for taps to report the new entries.
                listener?.onSelect(position, menus[position])
            }

        })
    }

    // item的控件持有者
    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_name: TextView = view.findViewById(R.id.tv_name) as TextView
        val img: ImageView = view.findViewById(R.id.img_icon) as ImageView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_accach_popup_item, parent, false)
        return ItemHolder(view)
    }
}
