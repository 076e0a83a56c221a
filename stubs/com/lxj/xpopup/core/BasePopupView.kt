// Stand-in for XPopup (com.lxj.xpopup.core.BasePopupView), written from the project's callers
// only. The popup is a full-size overlay added to the activity's content view; it inflates
// getImplLayoutId() into its content container on first show and calls onCreate(); onShow()
// runs after each show and onDismiss() after each dismiss. dismiss() removes the overlay.
package com.lxj.xpopup.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout

/**
 * Show and dismiss happen at once here: the content appears and goes without any animation, and
 * the shadow is a flat colour set in one step. XPopup instead animates the content and fades the
 * shadow in and out, and calls onShow() and onDismiss() only once those animations end.
 */
abstract class BasePopupView(context: Context) : FrameLayout(context) {

    var popupInfo: PopupInfo = PopupInfo()

    /** Holds the popup's own content (the inflated impl layout or views built in code). */
    protected val implContainer: MaxSizeFrameLayout = MaxSizeFrameLayout(context)

    private var created = false

    var isShow = false
        private set

    init {
        isClickable = true
        isFocusableInTouchMode = true
        implContainer.isClickable = true
    }

    open fun getImplLayoutId(): Int = 0

    /** Called once the content is inflated. */
    protected open fun onCreate() {}

    /** Called after each show. */
    protected open fun onShow() {}

    /** Called after each dismiss. */
    protected open fun onDismiss() {}

    /** Places the content container (and this overlay) inside the host content view. */
    protected open fun place(host: ViewGroup, overlay: LayoutParams, content: LayoutParams) {
        content.gravity = android.view.Gravity.CENTER
    }

    open fun show(): BasePopupView {
        onMain { doShow() }
        return this
    }

    open fun dismiss() {
        onMain { doDismiss() }
    }

    /** Dismisses after [delay] ms, then runs [after]. */
    fun delayDismissWith(delay: Long, after: Runnable) {
        Handler(Looper.getMainLooper()).postDelayed({ doDismiss(); after.run() }, delay)
    }

    private fun doShow() {
        if (isShow) return
        val activity = findActivity(context) ?: return
        if (activity.isFinishing) return
        val host = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        if (!created) create()
        (parent as? ViewGroup)?.removeView(this)
        val overlayLp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        val contentLp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        implContainer.maxHeight = popupInfo.maxHeight
        place(host, overlayLp, contentLp)
        implContainer.layoutParams = contentLp
        setBackgroundColor(if (popupInfo.hasShadowBg) SHADOW_COLOR else Color.TRANSPARENT)
        host.addView(this, overlayLp)
        isShow = true
        requestFocus()
        if (popupInfo.autoOpenSoftInput) {
            findEditText(implContainer)?.let { edit ->
                edit.requestFocus()
                (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                    ?.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT)
            }
        }
        onShow()
    }

    private fun doDismiss() {
        if (!isShow) return
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(windowToken, 0)
        (parent as? ViewGroup)?.removeView(this)
        isShow = false
        onDismiss()
        if (popupInfo.isDestroyOnDismiss) {
            implContainer.removeAllViews()
            removeAllViews()
            created = false
        }
    }

    private fun create() {
        removeAllViews()
        implContainer.removeAllViews()
        addView(implContainer, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        val id = getImplLayoutId()
        if (id != 0) LayoutInflater.from(context).inflate(id, implContainer, true)
        created = true
        onCreate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            val keep = popupInfo.notDismissWhenTouchInView
            if (keep != null && screenRect(keep).contains(event.rawX.toInt(), event.rawY.toInt())) return false
            if (popupInfo.dismissOnTouchOutside) dismiss()
        }
        return !popupInfo.isClickThrough
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && isShow) {
            if (event.action == KeyEvent.ACTION_UP && popupInfo.dismissOnBackPressed) dismiss()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /** A rounded background of the given colour, using the builder's border radius if set. */
    protected fun roundBg(color: Int, defaultRadiusDp: Float): GradientDrawable = GradientDrawable().apply {
        setColor(color)
        cornerRadius = if (popupInfo.borderRadius >= 0) popupInfo.borderRadius else dp(defaultRadiusDp).toFloat()
    }

    protected fun dp(v: Float): Int = (v * resources.displayMetrics.density + 0.5f).toInt()

    /** The anchor's bounds relative to host. */
    protected fun rectIn(host: View, anchor: View): Rect {
        val a = screenRect(anchor)
        val h = IntArray(2).also { host.getLocationOnScreen(it) }
        a.offset(-h[0], -h[1])
        return a
    }

    private fun screenRect(v: View): Rect {
        val loc = IntArray(2).also { v.getLocationOnScreen(it) }
        return Rect(loc[0], loc[1], loc[0] + v.width, loc[1] + v.height)
    }

    private fun findEditText(v: View): EditText? {
        if (v is EditText) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findEditText(v.getChildAt(i))?.let { return it }
        return null
    }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
    }

    /** FrameLayout whose height is capped at maxHeight when that is above 0. */
    class MaxSizeFrameLayout(context: Context) : FrameLayout(context) {
        var maxHeight = 0
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            var hSpec = heightMeasureSpec
            if (maxHeight > 0) {
                val size = MeasureSpec.getSize(hSpec)
                val mode = MeasureSpec.getMode(hSpec)
                hSpec = if (mode == MeasureSpec.UNSPECIFIED || size > maxHeight)
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) else hSpec
            }
            super.onMeasure(widthMeasureSpec, hSpec)
        }
    }

    companion object {
        private const val SHADOW_COLOR = 0x7F000000

        fun findActivity(context: Context?): Activity? {
            var c = context
            while (c is ContextWrapper) {
                if (c is Activity) return c
                c = c.baseContext
            }
            return null
        }
    }
}
