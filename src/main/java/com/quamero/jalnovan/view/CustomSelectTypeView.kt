/*
 * Shows a drop-down popup with three options and reports the tapped one through onComplateListener
 * as a numeric type plus the option's visible label, then closes.
 */
package com.quamero.jalnovan.view

import android.content.Context
import android.widget.TextView
import com.quamero.jalnovan.R
import com.lxj.xpopup.impl.PartShadowPopupView

class CustomSelectTypeView(context: Context) : PartShadowPopupView(context){

    interface onComplateListener{
        fun onComplate(type: Int, text: String)
    }

    /**
     * Set through setOnComplateListener or assigned directly; while it is null, tapping an option
     * only dismisses the popup.
     */
    var listener: onComplateListener? = null

    fun setOnComplateListener(listener: onComplateListener){
        this.listener = listener
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_custom_select_type
    }

    override fun onCreate() {
        super.onCreate()
        initView()
    }

    /**
     * Each option maps to a fixed type: tv_all gives 0, tv_add gives 1 and tv_reduce gives -1. The
     * popup closes after the callback, or straight away if no listener is set.
     */
    private fun initView(){
        findViewById<TextView>(R.id.tv_all).setOnClickListener{
            val text = findViewById<TextView>(R.id.tv_all).text.toString()
            listener?.onComplate(0,text)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_add).setOnClickListener {
            val text = findViewById<TextView>(R.id.tv_add).text.toString()
            listener?.onComplate(1,text)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_reduce).setOnClickListener {
            val text = findViewById<TextView>(R.id.tv_reduce).text.toString()
            listener?.onComplate(-1,text)
            dismiss()
        }
    }
}
