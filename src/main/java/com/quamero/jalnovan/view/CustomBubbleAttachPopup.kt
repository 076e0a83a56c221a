/*
 * Bubble popup attached to an anchor view that lists menu entries in a vertical RecyclerView,
 * built in onCreate from the parallel menus and icons arrays through AttachPopupAdapter. The
 * adapter's selection callback is relayed to this popup's own listener, so callers register only
 * here. Selections made while no listener is set are ignored.
 */
package com.quamero.jalnovan.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.AttachPopupAdapter
import com.quamero.jalnovan.interface_.OnAttachPopupListener
import com.lxj.xpopup.core.BubbleAttachPopupView

class CustomBubbleAttachPopup(
        context: Context,
        var menus: Array<String>,
        var icons: IntArray
) : BubbleAttachPopupView(context) {

    private var listener: OnAttachPopupListener? = null

    fun setOnAttachPopupListener(l: OnAttachPopupListener) {
        listener = l
    }

    override fun getImplLayoutId(): Int = R.layout.popup_item_list

    override fun onCreate() {
        super.onCreate()
        initView()
    }

    private fun initView() {
        val adapter = AttachPopupAdapter(context, menus, icons)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // The relay reads listener at click time, so a listener set after onCreate still receives
        // selections.
        adapter.setOnAttachPopupListener(object : OnAttachPopupListener {
            override fun onSelect(pos: Int, text: String) {
                listener?.onSelect(pos, text)
            }

        })
    }

}
