// Stand-in for XPopup (com.lxj.xpopup.impl.BottomListPopupView): a titled list at the bottom; a
// tap closes it and calls the OnSelectListener. Written from the project's callers only.
package com.lxj.xpopup.impl

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.interfaces.OnSelectListener

class BottomListPopupView(
    context: Context,
    private val title: CharSequence?,
    private val data: Array<out String>?,
    private val selectListener: OnSelectListener?
) : BottomPopupView(context) {

    override fun onCreate() {
        super.onCreate()
        val list = PopupViews.list(context, title, data, null, -1) { i, text ->
            dismiss()
            selectListener?.onSelect(i, text)
        }
        list.background = roundBg(Color.WHITE, 15f)
        implContainer.addView(list, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
}
