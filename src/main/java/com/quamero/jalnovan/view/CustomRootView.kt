/*
 * Builds its only child in code: the help TextView is created as a field and added in init with
 * END|BOTTOM gravity, so it exists before any setOnMenuClickListener call. Its click handler reads
 * the listener at click time, so a listener set or cleared later takes effect at once, and taps do
 * nothing while the listener is null.
 */
package com.quamero.jalnovan.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.quamero.jalnovan.R

/**
 * 首页浮动菜单层：铺满父布局，右下角一个“紧急求助”按钮，点击回调OnMenuClickListener；其余区域不拦截触摸
 */
class CustomRootView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface OnMenuClickListener {
        fun onClick(view: View)
    }

    private var listener: OnMenuClickListener? = null

    val menuView: TextView = TextView(context).apply {
        text = "紧急求助"
        setTextColor(Color.WHITE)
        setBackgroundColor(context.resources.getColor(R.color.red_color))
        gravity = Gravity.CENTER
        // Padding is 10dp scaled by the screen density, so at density 3.0 it is 30 px on each
        // side.
        val pad = (10 * context.resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        setOnClickListener { v -> listener?.onClick(v) }
    }

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        val margin = (16 * context.resources.displayMetrics.density).toInt()
        val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.BOTTOM)
        // The bottom margin is five times the 16dp side margin, e.g. 240 px against 48 px at
        // density 3.0, which lifts the text well above the bottom edge.
        lp.setMargins(margin, margin, margin, margin * 5)
        addView(menuView, lp)
    }

    fun setOnMenuClickListener(listener: OnMenuClickListener?) {
        this.listener = listener
    }
}
