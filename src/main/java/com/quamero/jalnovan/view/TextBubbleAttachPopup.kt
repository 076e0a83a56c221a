package com.quamero.jalnovan.view

import android.content.Context
import android.widget.TextView
import com.quamero.jalnovan.R
import com.lxj.xpopup.core.BubbleAttachPopupView
import com.lxj.xpopup.util.XPopupUtils

class TextBubbleAttachPopup(context: Context,msg:String) : BubbleAttachPopupView(context) {

    var msg = ""

    init {
        // Copied once at construction. initView reads it only when onCreate() runs, so later changes are
        // not shown until then.
        this.msg = msg
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_popup_text
    }

    private fun initView(){
        setBubbleBgColor(context.resources.getColor(R.color.login_account_text_clolor))
        setBubbleRadius(XPopupUtils.dp2px(context,4.0f))
        val msgView = findViewById<TextView>(R.id.mg_text)
        msgView.text = msg
    }
    override fun onCreate() {
        super.onCreate()
        initView()
    }
}
