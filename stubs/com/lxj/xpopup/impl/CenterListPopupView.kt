// Stand-in for XPopup (com.lxj.xpopup.impl.CenterListPopupView): a centred titled list; a tap
// closes it and calls the OnSelectListener. Written from the project's callers only.
package com.lxj.xpopup.impl

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.interfaces.OnSelectListener

class CenterListPopupView(
    context: Context,
    private val title: CharSequence?,
    private val data: Array<out String>?,
    private val iconIds: IntArray?,
    private val checkedPosition: Int,
    private val selectListener: OnSelectListener?
) : CenterPopupView(context) {

    override fun onCreate() {
        super.onCreate()
        val list = PopupViews.list(context, title, data, iconIds, checkedPosition) { i, text ->
            dismiss()
            selectListener?.onSelect(i, text)
        }
        list.background = roundBg(Color.WHITE, 15f)
        val width = (resources.displayMetrics.widthPixels * 0.8f).toInt()
        implContainer.addView(list, FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
}
