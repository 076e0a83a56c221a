/*
 * Clips an ImageView's drawing to a rectangle whose corners are rounded with a fixed 12-pixel
 * inset, using quadratic curves rather than circular arcs. onLayout copies the laid-out width and
 * height into roundWidth and roundHeight. onDraw builds the clip path from those values before
 * ImageView draws, so the clip follows the latest layout.
 */
package com.quamero.jalnovan.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.os.Build
import android.util.AttributeSet
import android.widget.ImageView

/**
 * 描述:  四角圆角imageView
 */
@SuppressLint("AppCompatCustomView")
class RoundImageView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ImageView(context, attrs, defStyleAttr) {
   @set:JvmName("setWidth")
   var roundWidth:Float = 0.toFloat()
   @set:JvmName("setHeight")
   var roundHeight:Float = 0.toFloat()

    init {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //API 18以下关闭硬件加速，使用软件绘制
            setLayerType(LAYER_TYPE_SOFTWARE, null)
        }
    }
    public override fun onDraw(canvas: Canvas) {
        if (roundWidth > 12 && roundHeight > 12) {
            //只有大于圆角矩形半径才处理圆角，否则显示普通的矩形ImageView
            val path = Path()
            // For a 100×50 view, the path runs from (12,0) to (88,0), then curves through control
            // point (100,0) to (100,12), and repeats that pattern at each corner until it returns
            // to its start.
            path.moveTo(12f, 0f)
            path.lineTo(roundWidth - 12, 0f)
            path.quadTo(roundWidth, 0f, roundWidth, 12f)
            path.lineTo(roundWidth, roundHeight - 12)
            path.quadTo(roundWidth, roundHeight, roundWidth - 12, roundHeight)
            path.lineTo(12f, roundHeight)
            path.quadTo(0f, roundHeight, 0f, roundHeight - 12)
            path.lineTo(0f, 12f)
            path.quadTo(0f, 0f, 12f, 0f)
            canvas.clipPath(path)
        }
        super.onDraw(canvas)
    }

    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        roundWidth = width.toFloat()
        roundHeight = height.toFloat()
    }
}
