// Stand-in for XPopup (com.lxj.xpopup.interfaces.OnImageViewerLongPressListener), written from the project's callers only.
package com.lxj.xpopup.interfaces;

public interface OnImageViewerLongPressListener {
    void onLongPressed(com.lxj.xpopup.core.BasePopupView popupView, int position);
}
