/*
 * Full-area overlay with a centred ProgressBar. show() makes it visible, and because it is
 * clickable it takes the touches that would otherwise reach the views beneath it.
 */
package com.jalnovan.library.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

/** A centred spinner over the screen; shown by making it visible. */
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    init {
        addView(ProgressBar(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        isClickable = true
    }

    fun show() {
        visibility = View.VISIBLE
    }
}
