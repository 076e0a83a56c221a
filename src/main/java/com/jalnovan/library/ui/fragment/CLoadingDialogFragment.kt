package com.jalnovan.library.ui.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.jalnovan.library.base.CBaseDialogFragment

/**
 * Loading dialog: a spinner and "加载中…"; not cancelable, closed by the caller when its request
 * ends. Each getInstance() is a new dialog, so one screen may hold several.
 */
class CLoadingDialogFragment : CBaseDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val ctx = inflater.context
        val layout = column(ctx)
        layout.orientation = LinearLayout.HORIZONTAL
        layout.gravity = Gravity.CENTER_VERTICAL
        layout.addView(ProgressBar(ctx))
        val text = TextView(ctx)
        text.text = "加载中…"
        text.setPadding(24, 0, 0, 0)
        layout.addView(text)
        return layout
    }

    companion object {
        @JvmStatic
        fun getInstance(): CLoadingDialogFragment = CLoadingDialogFragment()
    }
}
