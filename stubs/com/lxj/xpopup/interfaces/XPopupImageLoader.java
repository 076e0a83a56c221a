// Stand-in for XPopup (com.lxj.xpopup.interfaces.XPopupImageLoader), written from the project's callers only.
package com.lxj.xpopup.interfaces;

public interface XPopupImageLoader {
    void loadImage(int position, Object uri, android.widget.ImageView imageView);
}
