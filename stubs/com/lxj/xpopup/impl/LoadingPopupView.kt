// Stand-in for XPopup (com.lxj.xpopup.impl.LoadingPopupView): a centred spinner with an optional
// title. With a caller layout (bindLayoutId) that layout is shown and its "tv_title" view, if
// any, gets the title; otherwise the views are built in code. Written from the project's callers
// only.
package com.lxj.xpopup.impl

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView

class LoadingPopupView @JvmOverloads constructor(context: Context, private val bindLayoutId: Int = 0) :
    CenterPopupView(context) {

    private var title: CharSequence? = null
    private var titleView: TextView? = null

    override fun getImplLayoutId(): Int = bindLayoutId

    fun setTitle(title: CharSequence?): LoadingPopupView {
        this.title = title
        applyTitle()
        return this
    }

    override fun onCreate() {
        super.onCreate()
        titleView = if (bindLayoutId != 0) PopupViews.byName(implContainer, "tv_title") else null
        if (bindLayoutId == 0) {
            val pad = PopupViews.dp(context, 20f)
            val box = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                setPadding(pad, pad, pad, pad)
                background = roundBg(Color.parseColor("#CC000000"), 10f)
            }
            box.addView(ProgressBar(context).apply { id = View.generateViewId() })
            titleView = PopupViews.text(context, title, 14f, Color.WHITE).also { box.addView(it) }
            implContainer.addView(box, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        applyTitle()
    }

    private fun applyTitle() {
        titleView?.let {
            it.text = title
            it.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }
}
