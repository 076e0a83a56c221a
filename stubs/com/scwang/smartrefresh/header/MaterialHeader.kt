// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.header.MaterialHeader): a round
// spinner shown above the content while refreshing. Written from the project's callers only.
package com.scwang.smartrefresh.header

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.scwang.smartrefresh.layout.api.RefreshHeader

open class MaterialHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), RefreshHeader {

    private val progress = ProgressBar(context)
    private var showBezierWave = false

    init {
        val size = (40 * resources.displayMetrics.density).toInt()
        val pad = (8 * resources.displayMetrics.density).toInt()
        progress.isIndeterminate = true
        progress.setPadding(pad, pad, pad, pad)
        addView(progress, LayoutParams(size, size, Gravity.CENTER))
        setPadding(0, pad, 0, pad)
    }

    /**
     * Only stores the flag, so no wave is ever drawn, unlike the library's header.
     */
    fun setShowBezierWave(show: Boolean): MaterialHeader {
        showBezierWave = show
        return this
    }

    /**
     * Only the first color tints the spinner; the library cycles through all given colors.
     */
    fun setColorSchemeResources(vararg colorIds: Int): MaterialHeader {
        if (colorIds.isNotEmpty()) {
            progress.indeterminateTintList = ColorStateList.valueOf(ContextCompat.getColor(context, colorIds[0]))
        }
        return this
    }

    fun setProgressBackgroundColorSchemeResource(colorRes: Int): MaterialHeader {
        progress.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(ContextCompat.getColor(context, colorRes))
        }
        return this
    }
}
