// Stand-in for XPopup (com.lxj.xpopup.core.AttachPopupView): content opened next to the
// builder's atView, below it (or above it with PopupPosition.Top). Written from the project's
// callers only.
package com.lxj.xpopup.core

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import com.lxj.xpopup.enums.PopupPosition

open class AttachPopupView(context: Context) : BasePopupView(context) {
    override fun place(host: ViewGroup, overlay: LayoutParams, content: LayoutParams) {
        val anchor = popupInfo.atView
        if (anchor == null) {
            content.gravity = Gravity.CENTER
            return
        }
        val r = rectIn(host, anchor)
        content.leftMargin = r.left.coerceAtLeast(0)
        if (popupInfo.popupPosition == PopupPosition.Top) {
            content.gravity = Gravity.BOTTOM or Gravity.START
            content.bottomMargin = (host.height - r.top).coerceAtLeast(0)
        } else {
            content.gravity = Gravity.TOP or Gravity.START
            content.topMargin = r.bottom.coerceAtLeast(0)
        }
    }
}
