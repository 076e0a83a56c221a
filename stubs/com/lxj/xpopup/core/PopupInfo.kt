// Stand-in for XPopup (com.lxj.xpopup.core): the options XPopup.Builder hands to a popup.
// Written from the project's callers only.
package com.lxj.xpopup.core

import android.view.View
import com.lxj.xpopup.enums.PopupPosition

class PopupInfo {
    var atView: View? = null
    var hasShadowBg: Boolean = true
    var dismissOnBackPressed: Boolean = true
    var dismissOnTouchOutside: Boolean = true
    var isDestroyOnDismiss: Boolean = false
    var maxHeight: Int = 0
    var isClickThrough: Boolean = false
    var notDismissWhenTouchInView: View? = null
    var autoOpenSoftInput: Boolean = false
    var borderRadius: Float = -1f
    var popupPosition: PopupPosition? = null
}
