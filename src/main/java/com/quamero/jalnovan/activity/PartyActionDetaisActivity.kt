/*
 * Shows one item's detail page in an X5 web view and, when the item qualifies, adds a countdown
 * view whose completion claims a score. init runs the steps in order: initMenu reads the id and
 * type extras into the view model, initWebView configures the view, initEvent registers the
 * observers, and initData requests the item by id. The info observer calls setInfo, which stores
 * the entity and loads the page. The first finished load then requests a count, and that count's
 * observer may add the timer. The view model holds id, type, token and entity as state shared by
 * all these steps.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProviders
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.logic.model.PartActionEntity
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.partybuild.PartyActionViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.PartyActionTimerView
import com.quamero.jalnovan.view.TitleMenuLayout
import com.quamero.jalnovan.view.X5WebView
import com.lxj.xpopup.impl.LoadingPopupView
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import org.jetbrains.anko.startActivity

class PartyActionDetaisActivity : BaseActivity() {

    private val TAG: String = PartyActionDetaisActivity::class.java.simpleName
    private val partyActionViewModel: PartyActionViewModel by lazy {
        ViewModelProviders.of(this).get(PartyActionViewModel::class.java)
    }
    private var actionview: PartyActionTimerView? = null
    /**
     * Set before the count request is sent and never reset, so later page loads inside the web
     * view cannot add a second timer.
     */
    private var activitiesNumRequested = false
    private val loadingView: LoadingPopupView by lazy { LoadingViewUtil.init(this) }

    /**
     * initMenu must run before initData, because initData sends the id that initMenu stores; the
     * observers are registered before the first request goes out.
     */
    override fun init() {
        initMenu()
        initWebView()
        initEvent()
        initData()
    }

    private fun initEvent() {
        // Code 0 means the score was granted, so the same text goes to a toast and to the timer
        // tips; code 1 puts only the server message in the tips. Other results show the exception
        // message, so a non-null result with another code shows nothing.
        partyActionViewModel.scoreIncomeLiveData.observe(this, {
            LogUtil.d(TAG, it.toString())
            val result = it.getOrNull()
            if (result?.code == 0) {
                showToast("积分已获得")
                actionview?.setTipsText("积分已获得")
            } else if (result?.code == 1) {
                result.msg?.let { msg ->
                    actionview?.setTipsText(msg)
                }
            } else {
                it.exceptionOrNull()?.message?.let { it1 -> showToast(it1) }
            }
        })
        partyActionViewModel.getInfoLiveData.observe(this, {
            LogUtil.d(TAG, it.toString())
            val result = it.getOrNull()
            if (result?.code == 0) {
                setInfo(result.data!!)
            } else {
                it.exceptionOrNull()?.message?.let { it1 -> showToast(it1) }
            }
            // Dismissed on every outcome, matching the show() call in initData.
            loadingView.dismiss()
        })
        partyActionViewModel.getActivitiesNumLiveData.observe(this, {
            LogUtil.d(TAG, it.toString())
            val result = it.getOrNull()
            if (result?.code == 0) {
                // The data is read as a Number and truncated to Int; it is compared with the
                // entity's activityNum below.
                val num = (result.data as Number?)!!.toInt()
                partyActionViewModel.entity?.let { info ->
                    val canNum = info.activityNum
                    // The timer needs positive score, duration and allowed count, with the used
                    // count below the allowed one: activityNum 3 with num 2 passes, but num 3 does
                    // not.
                    if (info.score > 0 && info.duration > 0 && canNum > 0 && num < canNum) {
                        val status = partyActionViewModel.partyUser?.status
                        // Type 1 needs status 3, type 2 accepts status 3 or 5, and any other type
                        // never gets a timer.
                        if (status != null && partyActionViewModel.type == 1 && status == 3) {
                            setPartyActionTimerView(info)
                        } else if (status != null && partyActionViewModel.type == 2 &&
                            (status == 3 || status == 5)
                        ) {
                            setPartyActionTimerView(info)
                        }
                    }
                }
            } else {
                it.exceptionOrNull()?.message?.let { it1 -> showToast(it1) }
            }
        })
    }

    private fun initData() {
        // Without a token nothing is requested and the loading view is never shown, so the page
        // stays blank.
        if (partyActionViewModel.token.isNullOrEmpty()) {
            showToast("token信息为空")
            return
        }
        val headersMap = mapOf("Authorization" to "bearer ${partyActionViewModel.token}")
        val paramsMap = mapOf("id" to "${partyActionViewModel.id}")
        loadingView.show()
        partyActionViewModel.getInfoById(RequestEntity(headersMap, paramsMap))
    }

    private fun initMenu() {
        // Both extras default to 0 when absent; type 0 matches neither timer branch.
        partyActionViewModel.id = intent.getIntExtra("id", 0)
        partyActionViewModel.type = intent.getIntExtra("type", 0)
        titleMenu("详情", false, object : TitleMenuLayout.OnMenuClickListener {

            override fun onRightMenuClick() {
            }

            override fun onBackClick() {
                finish()
                // Reverses the slide that startAction plays on entry.
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }
        })
    }

    private fun initWebView() {
        findViewById<X5WebView>(R.id.x5WebView).settings?.apply {
            javaScriptEnabled = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The mixed-content setting exists only from API 21, so older devices skip it.
                mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
            allowFileAccess = true
            setSupportZoom(false)
            builtInZoomControls = false
            useWideViewPort = true
            setSupportMultipleWindows(false)
            setAppCacheEnabled(true)
            defaultTextEncodingName = "utf-8"
            domStorageEnabled = true
            loadWithOverviewMode = true
            loadsImagesAutomatically = true
        }

        findViewById<X5WebView>(R.id.x5WebView).webViewClient = object : WebViewClient() {
            // Runs after every finished page load, and requests the count only once, after setInfo
            // has stored the entity.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                val info = partyActionViewModel.entity
                if (info != null && !activitiesNumRequested) {
                    activitiesNumRequested = true
                    val headersMap = mapOf("Authorization" to "bearer ${partyActionViewModel.token}")
                    val paramsMap = mapOf("id" to "${info.id}")
                    partyActionViewModel.getActivitiesNum(RequestEntity(headersMap, paramsMap))
                }
            }

            // Every navigation is loaded in this same view; returning true tells the engine that
            // the app has handled the URL.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                view.loadUrl(url)
                return true
            }
        }

        findViewById<X5WebView>(R.id.x5WebView).webChromeClient = object : WebChromeClient() {}
    }

    private fun setInfo(info: PartActionEntity) {
        // The entity must be stored before loadUrl, because onPageFinished reads it to decide
        // whether to request the count.
        partyActionViewModel.entity = info
        val url =
            "https://portal.example/#/hykc_learn_detail?id=${info.id}&token=${partyActionViewModel.token}"
        findViewById<X5WebView>(R.id.x5WebView).loadUrl(url)
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_party_action_details)
        init()
    }

    private fun setPartyActionTimerView(info: PartActionEntity) {
        actionview =
            PartyActionTimerView(this, info.score, info.duration.toLong()).apply {
                setOnComplateListener(object : PartyActionTimerView.OnComplateListener {
                    override fun onComplate() {
                        doScoreIncome()
                    }
                })
            }
        // Laid over the page inside frame_content; when the countdown completes, it calls
        // doScoreIncome.
        findViewById<FrameLayout>(R.id.frame_content).addView(actionview)
        actionview?.startTimer()
    }

    private fun doScoreIncome() {
        // Does nothing when no entity is stored; the reply arrives through the scoreIncomeLiveData
        // observer.
        val info = partyActionViewModel.entity
        if (info != null) {
            val headersMap = mapOf("Authorization" to "bearer ${partyActionViewModel.token}")
            val paramsMap = mapOf("id" to "${info.id}")
            partyActionViewModel.scoreIncome(RequestEntity(headersMap, paramsMap))
        }
    }

    override fun onDestroy() {
        // Stops the timer, if one was added, before the activity is torn down.
        actionview?.stopTimer()
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity, id: Int, type: Int) {
            activity.startActivity<PartyActionDetaisActivity>("id" to id, "type" to type)
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

}
