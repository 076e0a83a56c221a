/*
 * Every instance, whether built in code or from XML, turns on JavaScript and DOM storage while it
 * is constructed; a null settings object is skipped.
 */
package com.quamero.jalnovan.view

import android.content.Context
import android.util.AttributeSet
import com.tencent.smtt.sdk.WebView

/**
 * 基于X5内核的WebView，打开时启用JavaScript与DOM存储
 */
class X5WebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    init {
        settings?.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
        }
    }
}
