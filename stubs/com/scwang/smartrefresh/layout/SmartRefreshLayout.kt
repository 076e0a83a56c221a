// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout),
// written from the project's callers only. (The served 2.x AARs are built against the old
// support library, android.support.*, which is not on this AndroidX class path, so this does
// not hand on to them.) A vertical layout: header, the content child, footer. autoRefresh() or
// pulling the content down at its top shows the header and calls the OnRefreshListener;
// autoLoadMore() or pulling up at its bottom (once an OnLoadMoreListener is set) shows the footer
// and calls the OnLoadMoreListener; finishRefresh()/finishLoadMore() hide them again. When the
// layout gives no header it gets a MaterialHeader.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.LinearLayout
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

open class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), RefreshLayout {

    private var header: View? = null
    private var footer: View? = null
    private var content: View? = null
    private var refreshListener: OnRefreshListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null
    private var refreshing = false
    private var loading = false
    val isRefreshing: Boolean get() = refreshing
    private val handler = Handler(Looper.getMainLooper())
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val pullDistance = (60 * resources.displayMetrics.density).toInt()
    private var downY = 0f
    private var dragging = 0 // 1 pulling down, -1 pulling up

    init {
        orientation = VERTICAL
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            when (child) {
                is RefreshHeader -> if (header == null) header = child
                is RefreshFooter -> if (footer == null) footer = child
                else -> if (content == null) content = child
            }
        }
        if (header == null) header = MaterialHeader(context)
        if (footer == null) footer = ClassicsFooter(context)
        arrange()
    }

    /** Orders the children header, content, footer; the content fills the height between. */
    private fun arrange() {
        listOfNotNull(header, content, footer).forEach { if (it.parent === this) removeView(it) }
        header?.let { addView(it, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }
        content?.let { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)) }
        footer?.let { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }
        header?.visibility = if (refreshing) View.VISIBLE else View.GONE
        footer?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    override fun setOnRefreshListener(listener: OnRefreshListener?): RefreshLayout {
        refreshListener = listener
        return this
    }

    override fun setOnLoadMoreListener(listener: OnLoadMoreListener?): RefreshLayout {
        loadMoreListener = listener
        return this
    }

    override fun setRefreshFooter(footer: RefreshFooter?) {
        this.footer?.let { if (it.parent === this) removeView(it) }
        this.footer = footer as? View
        arrange()
    }

    override fun getRefreshFooter(): RefreshFooter? = footer as? RefreshFooter

    override fun getRefreshHeader(): RefreshHeader? = header as? RefreshHeader

    override fun autoRefresh(): Boolean {
        if (refreshing || loading) return false
        refreshing = true
        header?.visibility = View.VISIBLE
        handler.post { if (refreshing) refreshListener?.onRefresh(this) }
        return true
    }

    /** Shows the header as autoRefresh() does, without calling the OnRefreshListener. */
    fun autoRefreshAnimationOnly(): Boolean {
        if (refreshing || loading) return false
        refreshing = true
        header?.visibility = View.VISIBLE
        return true
    }

    override fun autoLoadMore(): Boolean {
        if (refreshing || loading) return false
        loading = true
        footer?.visibility = View.VISIBLE
        handler.post { if (loading) loadMoreListener?.onLoadMore(this) }
        return true
    }

    override fun finishRefresh(): RefreshLayout {
        refreshing = false
        header?.visibility = View.GONE
        return this
    }

    override fun finishLoadMore(): RefreshLayout {
        loading = false
        footer?.visibility = View.GONE
        return this
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downY = ev.y; dragging = 0 }
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.y - downY
                val c = content ?: return false
                if (dy > touchSlop && !c.canScrollVertically(-1)) dragging = 1
                else if (dy < -touchSlop && loadMoreListener != null && !c.canScrollVertically(1)) dragging = -1
                return dragging != 0
            }
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downY = ev.y; return true }
            MotionEvent.ACTION_UP -> {
                val dy = ev.y - downY
                if (dragging >= 0 && dy >= pullDistance) autoRefresh()
                else if (dragging <= 0 && -dy >= pullDistance && loadMoreListener != null) autoLoadMore()
                dragging = 0
            }
            MotionEvent.ACTION_CANCEL -> dragging = 0
        }
        return true
    }
}
