/*
 * Gives every subclass activity a portrait lock, no title bar and a status bar tinted with
 * actionbar_color.
 */
package com.jalnovan.library.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Window
import androidx.fragment.app.FragmentActivity
import com.jalnovan.library.R
import com.quamero.jalnovan.utils.StatusBarHelper

abstract class CBaseActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // requestWindowFeature only works before the content view is set, so subclasses must call
        // super.onCreate before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        StatusBarHelper.translucent(this, resources.getColor(R.color.actionbar_color))

    }
}
