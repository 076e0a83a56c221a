/*
 * Base of the library's simple screens. onCreate sets the shared layout, puts the constructor's
 * title in the title bar and makes the back icon close the screen. showText and showUrl look up
 * views of that layout, so subclasses call them only after super.onCreate.
 */
package com.jalnovan.library.ui.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseActivity

/**
 * A plain screen of the library: a title bar with back, a text, and a page loaded from a URL
 * when one is given.
 */
open class JalnoVanSimpleActivity(private val screenTitle: String) : CBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_jalnovan_simple)
        findViewById<TextView>(R.id.tv_title).text = screenTitle
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
            // The screen leaves by sliding out to the right.
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }
    }

    protected fun showText(text: CharSequence?) {
        findViewById<TextView>(R.id.tv_content).text = text
    }

    protected fun showUrl(url: String?) {
        if (url.isNullOrEmpty()) return
        val webView = findViewById<WebView>(R.id.webView)
        webView.visibility = View.VISIBLE
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(url)
    }
}
