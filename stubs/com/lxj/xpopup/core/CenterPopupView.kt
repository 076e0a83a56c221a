// Stand-in for XPopup (com.lxj.xpopup.core.CenterPopupView): content centred in the overlay.
// Written from the project's callers only.
package com.lxj.xpopup.core

import android.content.Context

open class CenterPopupView(context: Context) : BasePopupView(context)
