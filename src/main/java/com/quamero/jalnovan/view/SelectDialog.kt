/*
 * Presents names as a plain one-line list in a dialog anchored to the bottom of the window and
 * stretched to its full width. Tapping a row dismisses the dialog, then passes the parent, row
 * view, position and id to the listener if there is one. The cancel button and a touch outside
 * only dismiss it.
 */
package com.quamero.jalnovan.view

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.quamero.jalnovan.R

/**
 * 底部选择对话框：列出names，点中一项即关闭并回调SelectDialogListener，“取消”只关闭
 */
class SelectDialog(
    private val activity: Activity,
    theme: Int,
    private val listener: SelectDialogListener?,
    private val names: List<String>
) : Dialog(activity, theme), View.OnClickListener {

    fun interface SelectDialogListener {
        fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is inflated with no parent, so the window layout set next decides the size:
        // full width, with the height following the content.
        setContentView(layoutInflater.inflate(R.layout.layout_select_dialog, null))
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val list = findViewById<ListView>(R.id.dialog_list)
        list.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, names)
        list.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            dismiss()
            listener?.onItemClick(parent, view, position, id)
        }
        findViewById<TextView>(R.id.mBtn_Cancel).setOnClickListener(this)
        setCanceledOnTouchOutside(true)
    }

    override fun onClick(v: View) {
        dismiss()
    }
}
