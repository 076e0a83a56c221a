/*
 * Switches a FrameLayout between its inflated children and two lazily built centred TextViews for
 * the empty and error states. The children present when inflation finishes become the content
 * list. showEmpty and showError create their state view on first use, add it over the whole frame,
 * then hide everything else through showOnly. showContent hides both state views and reveals the
 * content again. viewStatus records which of the three was last requested.
 */
package com.quamero.jalnovan.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

/**
 * 多状态布局：布局里的子视图是内容，另有空数据与加载失败两种状态，每次只显示其中一种
 */
class MultipleStatusView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var emptyView: View? = null
    private var errorView: View? = null
    private val contentViews = ArrayList<View>()

    var viewStatus = STATUS_CONTENT
        private set

    /**
     * Only children inflated from XML count as content. A state view added later by stateView is
     * never in this list, so showContent cannot reveal it, and a frame built in code without
     * inflation has no content views at all.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) {
            contentViews.add(getChildAt(i))
        }
    }

    fun showContent() {
        viewStatus = STATUS_CONTENT
        emptyView?.visibility = View.GONE
        errorView?.visibility = View.GONE
        contentViews.forEach { it.visibility = View.VISIBLE }
    }

    fun showEmpty() {
        viewStatus = STATUS_EMPTY
        val view = emptyView ?: stateView("暂无数据").also { emptyView = it }
        showOnly(view)
    }

    fun showError() {
        viewStatus = STATUS_ERROR
        val view = errorView ?: stateView("加载失败，请稍后重试").also { errorView = it }
        showOnly(view)
    }

    private fun showOnly(view: View) {
        contentViews.forEach { it.visibility = View.GONE }
        emptyView?.visibility = if (view === emptyView) View.VISIBLE else View.GONE
        errorView?.visibility = if (view === errorView) View.VISIBLE else View.GONE
    }

    private fun stateView(text: String): TextView {
        val view = TextView(context)
        view.text = text
        view.gravity = Gravity.CENTER
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        return view
    }

    companion object {
        const val STATUS_CONTENT = 0
        const val STATUS_EMPTY = 1
        const val STATUS_ERROR = 2
    }
}
