/*
 * Shows a ranked list of pacesetter records loaded through IntegralRankViewModel, with
 * pull-to-refresh and two filter popups. A refresh reads the token, builds an Authorization header
 * and a parameter map from the view model's top, timeType and pacesetterType, then asks the view
 * model to load. Results arrive through refreshPacesetterLiveData, which refills the view model's
 * pacesetterList and switches the status view to content, empty or error. The time and type popups
 * write their choice into the view model and call autoRefresh, so every filter change goes through
 * the same refresh path.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.PacesetterListAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.partybuild.IntegralRankViewModel
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.CustomTimeTypeView
import com.quamero.jalnovan.view.TextBubbleAttachPopup
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.XPopup
import com.scwang.smartrefresh.header.MaterialHeader
import kotlin.jvm.JvmStatic
import kotlinx.android.synthetic.main.layout_integral_ranking_list.*
import org.jetbrains.anko.startActivity

class IntegralRankingListActivity:BaseActivity() {

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            // The right-in slide here pairs with the left-in slide used when the back button
            // finishes the screen.
            activity.startActivity<IntegralRankingListActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    private val rankViewModel by lazy {
        // ViewModelProviders.of(this) ties the instance to this activity's ViewModel store, so the
        // list and the chosen filters outlive a configuration change; lazy defers the lookup until
        // the activity exists.
        ViewModelProviders.of(this).get(IntegralRankViewModel::class.java)
    }

    private val TAG: String = IntegralRankingListActivity::class.java.simpleName
    private var materialHeader: MaterialHeader? = null
    private var pacesetterAdapter: PacesetterListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_integral_ranking_list)
        init()
    }

    override fun init() {
        initViews()
        initEvent()
        initDatas()
    }

    private fun initViews() {
        // The cast requires the layout's refresh header to be a MaterialHeader; any other header
        // type throws ClassCastException here.
        materialHeader = refreshLayout.refreshHeader as MaterialHeader
        materialHeader?.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
        materialHeader?.setColorSchemeResources(R.color.red_color)
        materialHeader?.setShowBezierWave(true)
        refreshLayout.setOnRefreshListener {
            refreshDatas()
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter gets the same list object that the observer later clears and refills.
        pacesetterAdapter = PacesetterListAdapter(
            this,
            rankViewModel.pacesetterList
        )
        recyclerView.adapter = pacesetterAdapter
    }

    private fun initEvent() {
        layout_back.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }
        img_right_menu.setOnClickListener {
            showTipsView()
        }
        layout_time.setOnClickListener {
            showTimeTypeView(it)
        }
        layout_type.setOnClickListener {
            showTypeView(it)
        }
        tv_type.setOnClickListener {
            showTypeView(it)
        }

        // Registered with this activity as lifecycle owner, so results are delivered only while
        // the screen is active.
        rankViewModel.refreshPacesetterLiveData.observe(this, Observer { result->
            LogUtil.d(TAG, result.toString())
            val entity = result.getOrNull()
            if (entity != null && entity.code  == 0) {
                val responseEntity = entity.data
                val records = responseEntity.records
                // On null or empty records the old contents of pacesetterList are kept but hidden
                // behind the empty view.
                if (records != null && records.isNotEmpty()) {
                    rankViewModel.pacesetterList.clear()
                    rankViewModel.pacesetterList.addAll(records)

                    pacesetterAdapter?.setData(rankViewModel.pacesetterList)
                    multipleStatusView?.showContent()
                }else{
                    multipleStatusView?.showEmpty()
                }
            } else {
                // For a failed result the exception message is toasted; for a successful result
                // with a non-zero code exceptionOrNull is null, so only the error view appears.
                multipleStatusView?.showError()
                val msg = result.exceptionOrNull()?.message
                msg?.showToast()
            }
            // Runs on every branch so the refresh spinner always stops.
            refreshLayout.finishRefresh()
        })
    }

    private fun initDatas() {
        // autoRefresh fires the refresh listener, so the first load also goes through
        // refreshDatas.
        refreshLayout.autoRefresh()
    }

    private fun refreshDatas() {
        val token = rankViewModel.getToken()
        // With no token no request is made; finishRefresh is still needed because the listener has
        // already started the refresh animation.
        if (token.isNullOrEmpty()) {
            "token信息为空".showToast()
            refreshLayout.finishRefresh()
            return
        }
        // For a token "abc" the header value becomes "bearer abc".
        val tokenHeader="bearer $token"

        val headerMap= mapOf("Authorization" to tokenHeader)
        refreshPacesetterData(headerMap)
    }

    private fun refreshPacesetterData(headerMap: Map<String, String>) {
        val dataMap =
            mutableMapOf("top" to rankViewModel.top.toString())
        // A filter is sent only when above 0, so 0 means no choice yet; e.g. top 10, timeType 3,
        // pacesetterType 0 gives {top=10, timeType=3}.
        if (rankViewModel.timeType > 0){
            dataMap["timeType"] = rankViewModel.timeType.toString()
        }

        if (rankViewModel.pacesetterType > 0){
            dataMap["pacesetterType"] = rankViewModel.pacesetterType.toString()
        }
        rankViewModel.refreshPacesetterData(RequestEntity(headerMap, dataMap))
    }

    /**
     * 显示时间选择
     */
    private fun showTimeTypeView(view: View){
        val times = arrayListOf("一周内", "一个月", "三个月", "一年内")
        val customTimeTypeView = CustomTimeTypeView(this, times)
        customTimeTypeView.setOnComplateListener(object :
            CustomTimeTypeView.onComplateListener {
            override fun onComplate(type: Int, text: String) {
                tv_time.text = text
                //1-一周内,2-一个月,3-三个月,4-一年内
                when (text) {
                    times[0] -> rankViewModel.timeType = 1
                    times[1] -> rankViewModel.timeType = 2
                    times[2] -> rankViewModel.timeType = 3
                    times[3] -> rankViewModel.timeType = 4
                }
                refreshLayout.autoRefresh()
            }
        })

        // With isDestroyOnDismiss the popup is discarded after closing, and each tap builds a new
        // one.
        val mPopupView = XPopup.Builder(this)
            .atView(view)
            .dismissOnBackPressed(false)
            .isViewMode(true)
            .isDarkTheme(false)
            .isDestroyOnDismiss(true)
            .asCustom(customTimeTypeView)

        mPopupView.show()

    }

    private fun showTipsView() {
        // The bubble is anchored to v_hide rather than to the tapped menu icon.
        val tips = resources.getString(R.string.cloud_party_yph_text)
        val tipsView = TextBubbleAttachPopup(this, tips)
        val mPopupView = XPopup.Builder(this)
            .atView(v_hide)
            .hasShadowBg(false)
            .asCustom(tipsView)
        mPopupView.show()
    }

    private fun showTypeView(view: View) {
        val types = arrayListOf("学习标兵", "服务标兵", "安全标兵", "先进典型")
        val customTimeTypeView = CustomTimeTypeView(this, types)
        customTimeTypeView.setOnComplateListener(object :
            CustomTimeTypeView.onComplateListener {
            override fun onComplate(type: Int, text: String) {
                tv_type.text = text
                //1学习标兵,2服务标兵,3-安全标兵,4-先进典型
                when (text) {
                    // Same mapping as the time popup: the label at index i sets pacesetterType to
                    // i + 1.
                    types[0] -> rankViewModel.pacesetterType = 1
                    types[1] -> rankViewModel.pacesetterType = 2
                    types[2] -> rankViewModel.pacesetterType = 3
                    types[3] -> rankViewModel.pacesetterType = 4
                }
                refreshLayout.autoRefresh()
            }
        })

        val mPopupView = XPopup.Builder(this)
            .atView(view)
            .dismissOnBackPressed(false)
            .isViewMode(true)
            .isDarkTheme(false)
            .isDestroyOnDismiss(true)
            .asCustom(customTimeTypeView)

        mPopupView.show()

    }

    override fun getTitleMenu(): TitleMenuLayout? {
        // No shared title menu is returned; back and menu clicks are wired directly in initEvent.
        return null

    }

}
