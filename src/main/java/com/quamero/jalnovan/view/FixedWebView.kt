/*
 * WebView subclass that sorts each scroll change into three cases: reaching the page end, sitting
 * at the top, or scrolling in between. It reports the case to a single OnScrollChangeListener.
 * Every constructor passes its context through getFixedContext before it reaches WebView. Without
 * a listener, each scroll change is still classified but nothing is reported.
 */
package com.quamero.jalnovan.view

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView
import kotlin.math.abs

/**
 * 解决webView的滚动监听
 */
class FixedWebView : WebView {
    private var mListener: OnScrollChangeListener? = null

    companion object {
        /**
         * 用getFixedContext()包一下Context而不要直接传Context
         */
        fun getFixedContext(context: Context): Context {
            // Only on API 21 and 22 is the context replaced by one created from an empty
            // Configuration. Every other version gets the context unchanged.
            return if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT &&
                Build.VERSION_CODES.LOLLIPOP_MR1 >= Build.VERSION.SDK_INT
            ) { // 5.0 -- 5.1
                context.createConfigurationContext(Configuration())
            } else context
        }
    }

    constructor(context: Context) : super(
        Companion.getFixedContext(
            context
        )
    )

    constructor(context: Context, attrs: AttributeSet?) : super(
        Companion.getFixedContext(
            context
        ), attrs
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        Companion.getFixedContext(
            context
        ), attrs, defStyleAttr
    )

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(Companion.getFixedContext(context), attrs, defStyleAttr, defStyleRes)

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        // contentHeight is in unscaled page units. Multiplying it by scale converts it to
        // on-screen pixels, which can be compared with height and scrollY.
        super.onScrollChanged(l, t, oldl, oldt)
        // WebView的总高度
        val contentHeight = contentHeight
        // WebView的总高度缩放成当前手机屏幕的高度
        val webviewHeight = contentHeight * scale
        // webview的高度
        val height = height

        // Example: contentHeight 1000 at scale 2.0 gives 2000. With height 1500 and scrollY 495,
        // the bottom edge sits at 1995, 5 away, so onPageEnd fires. The end test runs first, so a
        // page that fits the view within 10 reports end even at scrollY 0.
        if (abs(webviewHeight - (height + scrollY)) < 10) { //允许10的误差
            if (mListener != null) {
                mListener!!.onPageEnd(l, t, oldl, oldt)
            }
        } else if (scrollY == 0) {
            if (mListener != null) {
                mListener!!.onPageTop(l, t, oldl, oldt)
            }
        } else {
            if (mListener != null) {
                mListener!!.onScrollChanged(l, t, oldl, oldt)
            }
        }
    }

    fun setOnScrollChangeListener(listener: OnScrollChangeListener) {
        this.mListener = listener
    }

    interface OnScrollChangeListener {
        fun onPageEnd(l: Int, t: Int, oldl: Int, oldt: Int)

        fun onPageTop(l: Int, t: Int, oldl: Int, oldt: Int)

        fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int)
    }
}
