/*
 * Draws a horizontal step indicator made of one inflated item per step, each given equal width,
 * followed by a closing end view. The step count and current step come from the sl_speedCount and
 * sl_currentIdx attributes, which default to 3 and 0. Both are read once in the constructor, so
 * the row is built only at construction.
 */
package com.quamero.jalnovan.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.quamero.jalnovan.R

class SpeedLayout : LinearLayout {
    private var speedCount = 3
    private val titles = arrayOf("个人信息", "车辆信息", "照片信息")
    private var currentIdx = 0
    /**
     * Both shorter constructors lead to the three-argument one, which reads the attributes before
     * building the row.
     */
    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.SpeedLayout)
        speedCount = array.getInteger(R.styleable.SpeedLayout_sl_speedCount, 3)
        currentIdx = array.getInteger(R.styleable.SpeedLayout_sl_currentIdx, 0)
        // The typed array is recycled once its values have been copied into fields; init uses only
        // those fields.
        array.recycle()
        init(context)
    }

    private fun init(context:Context){
        val background_blue = context.resources.getColor(R.color.actionbar_color)
        val background_gray = context.resources.getColor(R.color.color_text_gray)
        val inflater =
            LayoutInflater.from(context)
        if (inflater != null) {
            for(i in 0 until  speedCount){
                val item =
                    inflater.inflate(R.layout.layout_speed_item, null, false)
                item!!.layoutParams =
                    LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                val title: TextView = item.findViewById(R.id.tv_speed_title)
                val img: ImageView = item.findViewById(R.id.image_circle)
                val img2: ImageView = item.findViewById(R.id.image_line)
                // Steps up to and including currentIdx are drawn in blue; with currentIdx 1 and
                // three steps, steps 0 and 1 are blue and step 2 is gray.
                if (i <= currentIdx){
                    title.setTextColor(background_blue)
                    title.text = titles[i]
                    img.setBackgroundResource(R.drawable.count_blue_bg)
                    img2.setBackgroundResource(R.drawable.line_blue_bg)
                }else{
                    title.setTextColor(background_gray)
                    title.text = titles[i]
                    img.setImageResource(R.drawable.count_gray_bg)
                    img2.setImageResource(R.drawable.line_gray_bg)
                }
                addView(item)
            }
            val endView =
                inflater.inflate(R.layout.layout_speed_end, null, false)
            // The end view takes only its own width, and the weighted step items share what is
            // left.
            endView!!.layoutParams =
                LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addView(endView)
        }
    }
}
