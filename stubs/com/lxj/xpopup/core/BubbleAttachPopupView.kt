// Stand-in for XPopup (com.lxj.xpopup.core.BubbleAttachPopupView): an attached popup drawn on a
// rounded bubble background. Written from the project's callers only.
package com.lxj.xpopup.core

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup

open class BubbleAttachPopupView(context: Context) : AttachPopupView(context) {
    private var bubbleColor = Color.WHITE
    private var bubbleRadius = -1
    private var arrowOffset = 0
    private var arrowWidth = 0
    private var arrowHeight = 0

    fun setBubbleBgColor(color: Int): BubbleAttachPopupView { bubbleColor = color; return this }
    fun setBubbleRadius(radius: Int): BubbleAttachPopupView { bubbleRadius = radius; return this }
    fun setArrowOffset(offset: Int): BubbleAttachPopupView { arrowOffset = offset; return this }
    fun setArrowWidth(width: Int): BubbleAttachPopupView { arrowWidth = width; return this }
    fun setArrowHeight(height: Int): BubbleAttachPopupView { arrowHeight = height; return this }

    override fun place(host: ViewGroup, overlay: LayoutParams, content: LayoutParams) {
        super.place(host, overlay, content)
        implContainer.background = roundBg(bubbleColor, 0f).apply {
            if (bubbleRadius >= 0) cornerRadius = bubbleRadius.toFloat()
        }
        // the gap an arrow of arrowHeight would take between the anchor and the bubble
        content.topMargin += arrowHeight
        content.bottomMargin += arrowHeight
        content.leftMargin = (content.leftMargin + arrowOffset).coerceAtLeast(0)
    }
}
