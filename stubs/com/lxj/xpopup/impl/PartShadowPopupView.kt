// Stand-in for XPopup (com.lxj.xpopup.impl.PartShadowPopupView): full-width content opened
// right below the builder's atView, with the shadow covering only the area below the anchor.
// Written from the project's callers only.
package com.lxj.xpopup.impl

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import com.lxj.xpopup.core.BasePopupView

open class PartShadowPopupView(context: Context) : BasePopupView(context) {
    override fun place(host: ViewGroup, overlay: LayoutParams, content: LayoutParams) {
        popupInfo.atView?.let { overlay.topMargin = rectIn(host, it).bottom.coerceAtLeast(0) }
        content.width = LayoutParams.MATCH_PARENT
        content.gravity = Gravity.TOP
    }
}
