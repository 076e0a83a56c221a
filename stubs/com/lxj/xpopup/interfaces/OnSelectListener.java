// Stand-in for XPopup (com.lxj.xpopup.interfaces.OnSelectListener), written from the project's callers only.
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
