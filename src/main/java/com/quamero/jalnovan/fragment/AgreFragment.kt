/*
 * Shows a web page whose URL comes in through the fragment arguments, and tells the rest of the
 * app when the reader scrolls to the end. newInstance packs the type, URL and tip flag into a
 * Bundle. initView reads them back, sets up the FixedWebView and hooks its scroll callbacks.
 * initData then loads the URL. When the flag is on, reaching the page end posts EventEntity(13) on
 * RxBus. onDestroyView tears the WebView down.
 */
package com.quamero.jalnovan.fragment

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseFragment
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.view.FixedWebView

class AgreFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_agre_main
    /**
     * Filled only in initView, so initData must run after it or reading this throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var url: String
    private var type = 0
    private var names: Array<String> = arrayOf("用户协议", "隐私政策", "数字证书使用协议")
    /**
     * When true, scrolling to the page end sends an event; when false, the scroll callbacks do
     * nothing.
     */
    private var isShowTips = false
    override fun initData() {
        requireView().findViewById<FixedWebView>(R.id.fixedWebView)
            .loadUrl(url)
    }

    override fun initView(view: View) {
        // A missing "url" key becomes an empty string rather than null.
        url = requireArguments().getString("url") ?: ""
        type = requireArguments().getInt("type", 0)
        isShowTips = requireArguments().getBoolean("isShowTips")
        Log.e("url", "url $url")
        val mWeb = view.findViewById<FixedWebView>(R.id.fixedWebView)
        val mWebSettings = mWeb.settings
        mWebSettings.javaScriptEnabled = true
        // mixedContentMode only exists from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        mWebSettings.setSupportZoom(false)
        mWebSettings.builtInZoomControls = false
        mWebSettings.javaScriptEnabled = true
        mWebSettings.blockNetworkImage = false
        mWebSettings.domStorageEnabled = true
        //开启 database storage API 功能
        mWebSettings.databaseEnabled = true
        mWebSettings.loadsImagesAutomatically = true
        //开启 Application Caches 功能
        mWebSettings.cacheMode = WebSettings.LOAD_DEFAULT
        mWebSettings.setAppCacheEnabled(true)
        // 8 * 1024 * 1024 = 8,388,608 bytes for the app cache.
        mWebSettings.setAppCacheMaxSize(8 * 1024 * 1024)

        //禁用文件访问
        mWebSettings.allowFileAccessFromFileURLs = false
        mWebSettings.allowUniversalAccessFromFileURLs = false
        view.findViewById<FixedWebView>(R.id.fixedWebView)
            .setOnScrollChangeListener(object : FixedWebView.OnScrollChangeListener{
                // Runs each time FixedWebView reports the bottom, so event 13 can be sent more
                // than once per page.
                override fun onPageEnd(l: Int, t: Int, oldl: Int, oldt: Int) {
                    if (isShowTips){
                        RxBus.getInstance().send(EventEntity(13))
                    }
                }

                override fun onPageTop(l: Int, t: Int, oldl: Int, oldt: Int) {
                }

                override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
                    if (isShowTips){
                    }

                }


            })
    }

    override fun onDestroyView() {
        // view is null once the fragment has no view, and then nothing is torn down.
        val mWeb = view?.findViewById<FixedWebView>(R.id.fixedWebView)
        if (null != mWeb) {
            // The WebView is detached from its parent before destroy() is called.
            val group = mWeb.parent as ViewGroup
            group.removeView(mWeb)
            mWeb.destroy()
        }
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(type: Int, url: String,isShowTips:Boolean) = AgreFragment()
            .apply {
                arguments = Bundle().apply {
                    putString("url", url)
                    putInt("type", type)
                    putBoolean("isShowTips",isShowTips)
                }
            }
    }

}
