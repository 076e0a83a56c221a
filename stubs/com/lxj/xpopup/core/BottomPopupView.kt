// Stand-in for XPopup (com.lxj.xpopup.core.BottomPopupView): full-width content at the bottom of
// the overlay. Written from the project's callers only.
package com.lxj.xpopup.core

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup

open class BottomPopupView(context: Context) : BasePopupView(context) {
    override fun place(host: ViewGroup, overlay: LayoutParams, content: LayoutParams) {
        content.width = LayoutParams.MATCH_PARENT
        content.gravity = Gravity.BOTTOM
    }
}
