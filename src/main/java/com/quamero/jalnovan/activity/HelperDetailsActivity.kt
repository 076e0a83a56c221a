/*
 * Shows a help document page by loading a URL into a Tencent X5 WebView. The URL arrives in the
 * launching intent's "url" extra. startAction opens the activity with that extra and a slide-in
 * animation. onCreate sets the layout and then init, which sets up the title bar and the web view.
 * A loading popup is shown just before loadUrl and dismissed in onPageFinished, and onDestroy
 * detaches and destroys the web view.
 */
package com.quamero.jalnovan.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.impl.LoadingPopupView
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_helper_details.*
import org.jetbrains.anko.startActivity

//帮助文档详情界面
class HelperDetailsActivity : BaseActivity() {


    /**
     * Built lazily on the first show() call in initWenView; onPageFinished later dismisses that
     * same instance.
     */
    private val loadingView: LoadingPopupView by lazy {
        LoadingViewUtil.init(this)
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return titleLayout
    }

    override fun init() {
        initMenu()
        initWenView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_helper_details)
        // init must run after setContentView, because titleLayout and x5WebView are synthetic
        // lookups into that layout.
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (x5WebView != null) {
            (x5WebView.parent as ViewGroup).removeView(x5WebView)
            x5WebView.destroy()
        }
    }

    private fun initMenu() {
        titleMenu("文档详情", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                finish()
                // This animation mirrors the slide used in startAction, so the page leaves to the
                // right.
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {

            }
        })
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWenView() {
        // This may be null if the extra was not set; it is passed to loadUrl as is.
        val url = intent.getStringExtra("url")

        x5WebView.settings?.apply {
            javaScriptEnabled = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lets an HTTPS page load HTTP resources; the setting only exists from API 21,
                // hence the version check.
                mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
            allowFileAccess = true // 允许访问文件
            setSupportZoom(false) // 不支持缩放
            builtInZoomControls = false
            useWideViewPort = true
            setSupportMultipleWindows(false)
            setAppCacheEnabled(true)
            domStorageEnabled = true // 开启 DOM storage API 功能
        }

        x5WebView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                loadingView.dismiss()
            }

            // Loading the link in this same view and returning true keeps navigation inside the
            // WebView.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                view.loadUrl(url)
                return true
            }
        }

        x5WebView.webChromeClient = object : WebChromeClient() {

        }

        // The popup is shown before loadUrl so it covers the whole load until onPageFinished hides
        // it.
        loadingView.show()
        x5WebView.loadUrl(url)
    }

    companion object {

        @JvmStatic
        fun startAction(activity: Activity, url: String) {
            // The "url" key must match the getStringExtra key read in initWenView.
            activity.startActivity<HelperDetailsActivity>("url" to url)
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }
}
