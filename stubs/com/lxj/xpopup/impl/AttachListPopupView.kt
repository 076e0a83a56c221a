// Stand-in for XPopup (com.lxj.xpopup.impl.AttachListPopupView): a list (with icons) opened next
// to the anchor; a tap closes it and calls the OnSelectListener. Written from the project's
// callers only.
package com.lxj.xpopup.impl

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lxj.xpopup.core.AttachPopupView
import com.lxj.xpopup.interfaces.OnSelectListener

class AttachListPopupView(
    context: Context,
    private val data: Array<out String>?,
    private val iconIds: IntArray?,
    private val selectListener: OnSelectListener?
) : AttachPopupView(context) {

    override fun onCreate() {
        super.onCreate()
        val list = PopupViews.list(context, null, data, iconIds, -1) { i, text ->
            dismiss()
            selectListener?.onSelect(i, text)
        }
        list.background = roundBg(Color.WHITE, 6f)
        implContainer.addView(list, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
}
