// Stand-in for XPopup (com.lxj.xpopup.interfaces.OnCancelListener), written from the project's callers only.
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}
