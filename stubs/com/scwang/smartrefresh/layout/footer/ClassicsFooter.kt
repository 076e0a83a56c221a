// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.footer.ClassicsFooter): a
// spinner with a text line shown below the content while loading more. Written from the
// project's callers only.
package com.scwang.smartrefresh.layout.footer

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshFooter

open class ClassicsFooter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), RefreshFooter {

    init {
        val density = resources.displayMetrics.density
        val pad = (12 * density).toInt()
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        setPadding(0, pad, 0, pad)
        addView(ProgressBar(context).apply { isIndeterminate = true }, LayoutParams((20 * density).toInt(), (20 * density).toInt()))
        addView(TextView(context).apply {
            text = "正在加载..."
            setPadding(pad, 0, 0, 0)
        })
    }
}
