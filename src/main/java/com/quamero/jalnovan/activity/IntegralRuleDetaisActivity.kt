/*
 * Shows an integral rule detail page inside a Tencent X5 WebView. startAction passes the rule id
 * as an intent extra. init calls initMenu before initWebView because initMenu stores that id, and
 * the page address built in initWebView needs it. The id and the token from Repository are
 * appended as query parameters.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Build
import android.os.Bundle
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.view.TitleMenuLayout
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlin.jvm.JvmStatic
import kotlinx.android.synthetic.main.activity_party_action_details.*
import org.jetbrains.anko.startActivity

class IntegralRuleDetaisActivity:BaseActivity() {

    companion object {
        @JvmStatic
        fun startAction(activity: Activity, id: Int) {
            activity.startActivity<IntegralRuleDetaisActivity>("id" to id)
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }
    /**
     * Stays 0 when the intent carries no "id" extra.
     */
    private var id: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_party_action_details)
        init()
    }

    override fun init() {
        initMenu()
        initWebView()
    }

    private fun initMenu() {
        // Must be read before initWebView runs, since the page address is built from it.
        id = intent.getIntExtra("id", 0)
        titleMenu(
                "积分规则详情",
                false,
                object : TitleMenuLayout.OnMenuClickListener {
                    override fun onBackClick() {
                        finish()
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
                    }

                    // Left empty, so the right menu does nothing on this screen.
                    override fun onRightMenuClick() {
                    }

                })
    }

    private fun initWebView() {
        val settings = x5WebView.settings
        if (settings != null) {
            settings.javaScriptEnabled = true
            // mixedContentMode exists only from Lollipop on; it blocks http resources inside an
            // https page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
            settings.allowFileAccess = true
            settings.setSupportZoom(false)
            settings.builtInZoomControls = false
            settings.useWideViewPort = true
            settings.setSupportMultipleWindows(false)

            settings.setAppCacheEnabled(true)
            settings.defaultTextEncodingName = "utf-8"
            settings.domStorageEnabled = true
            settings.loadWithOverviewMode = true
            settings.setLoadsImagesAutomatically(true)
        }

        x5WebView.webViewClient = object : WebViewClient() {

            //在WebView中而不是系统默认浏览器中显示页面
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                // Loading the address in the same view and returning true keeps navigation inside
                // this WebView.
                view.loadUrl(url)
                return true
            }

            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
            }

        }

        x5WebView.webChromeClient = object : WebChromeClient() {

        }
        val token = Repository.getToken()
        val url = "https://portal.example/#/integralrule_detail?id=$id&token=$token"
        x5WebView.loadUrl(url)
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        // Hands the layout's title bar to the base class, which titleMenu configures.
        return titleLayout
    }
}
