/*
 * Shows a company's detail page inside an X5 WebView. startAction opens it with an "id" extra, and
 * onCreate runs init. init copies that id into the shared view model, configures the WebView,
 * registers the result observer and only then sends the authorised details request. A successful
 * response with code 0 loads a web page built from the returned entity's id and the view model's
 * token. Any other result shows the failure message, if there is one, and the loading view is
 * dismissed in both cases.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.logic.model.CompanyIntroduceEntity
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.partybuild.CompanyIntroduceViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.TitleMenuLayout
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_party_action_details.*
import org.jetbrains.anko.startActivity

class CompanyIntroduceDetaisActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun startAction(activity: Activity, id: Int) {
            // initMenu reads this extra back, and falls back to 0 when it is absent.
            activity.startActivity<CompanyIntroduceDetaisActivity>(
                "id" to id
            )
            // onBackClick plays the mirror-image animation, so the page slides back out to the
            // right.
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }

    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return titleLayout;
    }

    private val TAG = CompanyIntroduceDetaisActivity::class.java.simpleName

    /**
     * Lazy creation means the view model is built on first use, after the activity exists. It
     * holds the id and token that both the request and the page URL use.
     */
    private val introduceViewModel by lazy { ViewModelProviders.of(this@CompanyIntroduceDetaisActivity).get(CompanyIntroduceViewModel::class.java) }
    private val loadingView by lazy { LoadingViewUtil.init(this@CompanyIntroduceDetaisActivity) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_party_action_details)
        init()
    }

    /**
     * The order matters. The id must be stored and the observer registered before initData fires
     * the request.
     */
    override fun init() {
        initMenu()
        initWebView()
        initEvent()
        initData()
    }

    private fun initData() {
        // Returning here, before show(), stops a loading view from being left on screen with no
        // request to dismiss it.
        if (introduceViewModel.token.isNullOrEmpty()) {
            showToast("token信息为空")
            return
        }
        // For id 42, the server receives the query parameter "42" and the header value "bearer
        // <token>".
        val headMap = mapOf("Authorization" to "bearer ${introduceViewModel.token}")
        val paramsMap = mapOf("id" to introduceViewModel.id.toString())
        loadingView.show()

        introduceViewModel.getDetails(RequestEntity(headMap, paramsMap))
    }

    private fun initEvent() {
        introduceViewModel.getDetailsLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val response = result.getOrNull()
            // A successful call with a non-zero code has no exception, so no toast appears. Only
            // the loading view is dismissed.
            if (response != null && response.code == 0) {
                val companyEntity = response.data
                setInfo(companyEntity)
            } else {
                result.exceptionOrNull()?.message?.let { showToast(it) }
            }
            // Dismissing outside both branches clears the spinner whatever the outcome.
            loadingView.dismiss()
        })
    }

    private fun initMenu() {
        // A missing extra yields id 0, and that value is still sent in the request.
        introduceViewModel.id =
            intent.getIntExtra("id", 0)

        titleMenu(
            "详情", false,
            object : TitleMenuLayout.OnMenuClickListener {
                override fun onBackClick() {
                    finish()
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
                }

                override fun onRightMenuClick() {

                }
            })
    }

    private fun initWebView() {
        x5WebView.settings?.apply {
            javaScriptEnabled = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
            allowFileAccess = true // 设置允许访问文件数据
            setSupportZoom(false)
            builtInZoomControls = false
            useWideViewPort = true
            setSupportMultipleWindows(false)
            setAppCacheEnabled(true)
            defaultTextEncodingName = "utf-8"
            domStorageEnabled = true
            loadWithOverviewMode = true
            loadsImagesAutomatically = true //支持自动加载图片
        }

        // Returning true after loading the URL keeps every clicked link inside this same WebView.
        x5WebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                webView: WebView,
                s: String?
            ): Boolean {
                webView.loadUrl(s)
                return true
            }
        }

        x5WebView.webChromeClient = object : WebChromeClient() {}
    }

    private fun setInfo(companyEntity: CompanyIntroduceEntity) {
        // The id and the raw token are passed as query parameters after the hash fragment, so the
        // loaded page receives them.
        var targetUrl =
            "https://app.example/#/company_detail?id=${companyEntity.id}&token=${introduceViewModel.token}"
        x5WebView.loadUrl(targetUrl)
    }

}
