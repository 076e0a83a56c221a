/*
 * Builds XPopup loading popups with the app's light loading layout, back-press dismissal and no
 * destruction on dismiss, so a popup can be shown again.
 */
package com.quamero.jalnovan.utils

import android.content.Context
import com.quamero.jalnovan.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView

object LoadingViewUtil {
    fun init(contex: Context, title: String = ""): LoadingPopupView {
        return XPopup.Builder(contex)
            .dismissOnBackPressed(true)
            .isViewMode(true)
            .isDarkTheme(false)
            .isDestroyOnDismiss(false)
            .asLoading(title, R.layout.loading_light_main)
    }

    /**
     * Same configuration as init but shown at once; the cast returns the shown popup as
     * LoadingPopupView.
     */
    fun show(contex: Context, title: String = ""): LoadingPopupView {
        return XPopup.Builder(contex)
            .dismissOnBackPressed(true)
            .isViewMode(true)
            .isDarkTheme(false)
            .isDestroyOnDismiss(false)
            .asLoading(title, R.layout.loading_light_main).show() as LoadingPopupView
    }
}
