// Stand-in for XPopup (com.lxj.xpopup.util.SmartGlideImageLoader): loads the viewer's image
// with Glide, showing errorImg when loading fails. Written from the project's callers only.
package com.lxj.xpopup.util

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lxj.xpopup.interfaces.XPopupImageLoader

class SmartGlideImageLoader @JvmOverloads constructor(private val errorImg: Int = 0) : XPopupImageLoader {
    override fun loadImage(position: Int, uri: Any?, imageView: ImageView) {
        var request = Glide.with(imageView).load(uri)
        if (errorImg != 0) request = request.error(errorImg)
        request.into(imageView)
    }
}
