package com.jalnovan.library.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/** A ListView for use inside a ScrollView: it is as tall as all its rows. */
class WeatherScrollListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ListView(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
