/*
 * Shows a drop-down popup that lists the given strings in a vertical RecyclerView and reports the
 * tapped row's index and text to onComplateListener before closing.
 */
package com.quamero.jalnovan.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.CustomTimeAdapter
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.lxj.xpopup.impl.PartShadowPopupView

class CustomTimeTypeView(context: Context,val datas: ArrayList<String>) : PartShadowPopupView(context){

    interface onComplateListener{
        fun onComplate(type: Int, text: String)
    }

    var listener: onComplateListener? = null

    fun setOnComplateListener(listener: onComplateListener){
        this.listener = listener
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_custom_type_type
    }

    override fun onCreate() {
        super.onCreate()
        initView()
    }

    private fun initView(){
        // Rows come from datas exactly as passed to the constructor, and the list is bound once
        // when the popup is created.
        val adapter = CustomTimeAdapter(context, datas)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setOnListItemClickListener(object : OnItemClickListener{
            // Only String entities are forwarded, with idx passed on as the type. The popup
            // dismisses only when a listener is set and the entity is a String; otherwise a tap
            // leaves it open.
            override fun <T> onItemClick(idx: Int, entity: T) {
                listener?.let {
                    if(entity is String) {
                        it.onComplate(idx, entity)
                        dismiss()
                    }
                }
            }
        })
    }
}
