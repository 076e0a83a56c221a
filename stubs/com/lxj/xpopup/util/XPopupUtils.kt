// Stand-in for XPopup (com.lxj.xpopup.util.XPopupUtils): dp to px. Written from the project's
// callers only.
package com.lxj.xpopup.util

import android.content.Context
import android.content.res.Resources

object XPopupUtils {
    @JvmStatic
    fun dp2px(context: Context?, dpValue: Float): Int {
        val density = (context?.resources ?: Resources.getSystem()).displayMetrics.density
        return (dpValue * density + 0.5f).toInt()
    }
}
