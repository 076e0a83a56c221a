/*
 * Bottom-sheet popup with one text field. Tapping the submit view trims the input and shows a
 * toast if the result is empty. Otherwise it passes the text to the listener, clears the field and
 * dismisses. If no listener is set, the submitted text is simply discarded.
 */
package com.quamero.jalnovan.view

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.utils.showToast
import com.lxj.xpopup.core.BottomPopupView

class CustomBottomEditView(context: Context) : BottomPopupView(context) {

    var listener: onEditComplateListener? = null

    fun setOnEditComplateListener(l: onEditComplateListener) {
        listener = l
    }

    override fun getImplLayoutId(): Int = R.layout.layout_bottom_edit

    interface onEditComplateListener {

        fun onComplate(text: String)
    }

    override fun onCreate() {
        super.onCreate()
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                val trim = findViewById<EditText>(R.id.editText).text.toString().trim()
                if (trim.isEmpty()) {
                    showToast("请输入内容")
                    return
                }
                listener?.onComplate(trim)
                // Cleared before dismissing, so a later showing of the same instance starts with
                // an empty field.
                findViewById<EditText>(R.id.editText).setText("")
                dismiss()
            }
        })

    }


}
