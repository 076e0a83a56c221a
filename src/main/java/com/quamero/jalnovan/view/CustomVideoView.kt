/*
 * Sizes the view purely from the parent's measure specs. getDefaultSize returns the spec size
 * under EXACTLY and AT_MOST, so AT_MOST 1080 gives 1080, and 0 under UNSPECIFIED. The video's own
 * aspect ratio is never consulted.
 */
package com.quamero.jalnovan.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.VideoView

/**
 * 全屏背景视频：宽高都取父布局给的尺寸，不按视频比例缩放
 */
class CustomVideoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : VideoView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            View.getDefaultSize(0, widthMeasureSpec),
            View.getDefaultSize(0, heightMeasureSpec)
        )
    }
}
