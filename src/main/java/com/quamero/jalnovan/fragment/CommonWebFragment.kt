/*
 * Web page fragment built by newInstance, which stores the URL in the arguments under "url".
 * initView enables JavaScript and DOM storage, and initData then loads the URL. The WebView is
 * destroyed together with the fragment's view.
 */
package com.quamero.jalnovan.fragment

import android.os.Bundle
import android.view.View
import android.webkit.WebViewClient
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseFragment
import com.quamero.jalnovan.view.FixedWebView

/**
 * 通用网页：在页面内打开参数url，链接也在本页内跳转
 */
class CommonWebFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(url: String): CommonWebFragment {
            val fragment = CommonWebFragment()
            val bundle = Bundle()
            bundle.putString("url", url)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_common_web

    override fun initView(view: View) {
        view.findViewById<FixedWebView>(R.id.webView).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            webViewClient = WebViewClient()
        }
    }

    override fun initData() {
        val url = requireArguments().getString("url") ?: ""
        // An empty or missing url leaves the page blank.
        if (url.isNotEmpty()) {
            requireView().findViewById<FixedWebView>(R.id.webView).loadUrl(url)
        }
    }

    override fun onDestroyView() {
        // Runs before super so that view can still be used to find the WebView.
        view?.findViewById<FixedWebView>(R.id.webView)?.destroy()
        super.onDestroyView()
    }
}
