// Stand-in for XPopup (com.lxj.xpopup.core.ImageViewerPopupView): shows one image full screen
// on bgColor through the given loader; a tap closes it, a long press calls the listener.
// Written from the project's callers only.
package com.lxj.xpopup.core

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import com.lxj.xpopup.interfaces.OnImageViewerLongPressListener
import com.lxj.xpopup.interfaces.XPopupImageLoader

class ImageViewerPopupView(context: Context) : BasePopupView(context) {
    var srcView: ImageView? = null
    var url: Any? = null
    var bgColor: Int = 0
    var imageLoader: XPopupImageLoader? = null
    var longPressListener: OnImageViewerLongPressListener? = null

    override fun place(host: ViewGroup, overlay: LayoutParams, content: LayoutParams) {
        content.width = LayoutParams.MATCH_PARENT
        content.height = LayoutParams.MATCH_PARENT
    }

    override fun onCreate() {
        super.onCreate()
        implContainer.setBackgroundColor(bgColor)
        val image = ImageView(context)
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        srcView?.drawable?.let { image.setImageDrawable(it) }
        implContainer.addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        imageLoader?.loadImage(0, url, image)
        image.setOnClickListener { dismiss() }
        image.setOnLongClickListener {
            longPressListener?.onLongPressed(this, 0)
            true
        }
    }
}
