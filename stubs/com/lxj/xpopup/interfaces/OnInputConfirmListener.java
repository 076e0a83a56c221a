// Stand-in for XPopup (com.lxj.xpopup.interfaces.OnInputConfirmListener), written from the project's callers only.
package com.lxj.xpopup.interfaces;

public interface OnInputConfirmListener {
    void onConfirm(String text);
}
