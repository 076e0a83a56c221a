/*
 * Builds the branch home screen: it fills two three-column menu grids, loads main-panel,
 * activity-banner and membership-check data through the view model, and sends menu taps to other
 * screens. init() runs the title menu, views, LiveData observers, requests and bus subscription in
 * that order, so the post grid adapter exists before any main-panel result reaches setData. Each
 * request's answer comes back as a Result on LiveData; a success fills the post counts, the notice
 * banner, the activity banner or the member status, and a failure shows the exception message as a
 * toast. The member status kept in the view model later decides what the report chooser does, and
 * a bus event asks for the main panel again to refresh the counts.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.CloudPartBannerAdapter
import com.quamero.jalnovan.adapter.CloudPartyMenuAdapter
import com.quamero.jalnovan.adapter.CloudPartyNotifyAdapter
import com.quamero.jalnovan.adapter.CloudPartyPostAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.entity.ItemEntity
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.interface_.OnDriverGridListener
import com.quamero.jalnovan.interface_.OnPartyReportListener
import com.quamero.jalnovan.logic.model.CouldPartyMain
import com.quamero.jalnovan.logic.model.PartActionEntity
import com.quamero.jalnovan.logic.model.PartyForumEntity
import com.quamero.jalnovan.logic.model.PartyUserVerify
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.TopicCount
import com.quamero.jalnovan.ui.partybuild.CloudPartyBuildViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.DialogView
import com.quamero.jalnovan.view.PartyReportView
import com.quamero.jalnovan.view.TitleMenuLayout
import com.youth.banner.Banner
import com.youth.banner.config.BannerConfig
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.util.BannerUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import org.jetbrains.anko.startActivity

class CloudPartyBuildActivity : BaseActivity(), View.OnClickListener {

    private val TAG = CloudPartyBuildActivity::class.java.simpleName
    /**
     * Shown in initData just before the membership check and dismissed only by the
     * partyCheckLiveData observer.
     */
    private val loadingView by lazy { LoadingViewUtil.init(this) }
    /**
     * Scoped to this activity; it holds the token, the paging values and the member status that
     * the requests and the report chooser share.
     */
    private val cloudPartyBuildViewModel by lazy {
        ViewModelProviders.of(this)[CloudPartyBuildViewModel::class.java]
    }
    /**
     * Assigned in initView and read by setData; reading it before initView has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var menuAdapter3: CloudPartyPostAdapter
    /**
     * Holds the bus subscription from initBus until onDestroy clears it.
     */
    private val mCompositeDisposable: CompositeDisposable = CompositeDisposable()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_cloud_party_build)
        init()
    }

    private fun initMenu() {
        titleMenu(
                "云支部",
                false,
                object : TitleMenuLayout.OnMenuClickListener {
                    override fun onBackClick() {
                        finish()
                        // Plays a slide-back animation, the mirror of the one startAction uses on
                        // the way in.
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
                    }

                    override fun onRightMenuClick() {

                    }

                })
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    /**
     * The order matters: initView must create menuAdapter3 before initEvent registers observers
     * that can call setData.
     */
    override fun init() {
        initMenu()
        initView()
        initEvent()
        initData()
        initBus()
    }

    private fun initView() {
        val menuAdapter1 = CloudPartyMenuAdapter(ItemEntity.partyOftenMenus)
        val recyclerView1: RecyclerView = findViewById(R.id.recyclerView1)
        recyclerView1.layoutManager = GridLayoutManager(this, 3)
        recyclerView1.adapter = menuAdapter1
        menuAdapter1.setOnDriverGridListener(object : OnDriverGridListener {
            override fun onItemClick(pos: Int, item: ItemEntity) {

                // Routing goes by the item's display name, so a name that matches no branch does
                // nothing, and renaming an entry in ItemEntity.partyOftenMenus silently drops its
                // route.
                when(item.name){
                    "关于云支部" -> AboutCloudPartyActivity.startAction(this@CloudPartyBuildActivity)
                    "我的" -> PartyIntegralCenterActivity.startAction(this@CloudPartyBuildActivity)
                    "云动态" -> CompanyIntroduceActivity.startAction(this@CloudPartyBuildActivity)
                    "云商城" -> PartyIntegralShopActivity.startAction(this@CloudPartyBuildActivity)
                    "云学习" -> PartyPowerActivity.startAction(this@CloudPartyBuildActivity)
                    "云报到" -> {
                        // The report entry opens a chooser instead of a screen because its outcome
                        // depends on the stored member status.
                        partyUserReport()
                    }
                    "云排行" -> IntegralRankingListActivity.startAction(this@CloudPartyBuildActivity)
                    "云服务" -> PartyFeedbackListActivity.startAction(this@CloudPartyBuildActivity)
                    "云活动" -> PartyActionActivity.startAction(this@CloudPartyBuildActivity)
                }
            }
        })

        // Starts from an empty TopicCount so the grid shows at once; setData swaps in the real
        // counts when the main panel loads.
        val menuAdapter3 = CloudPartyPostAdapter(ItemEntity.getPartyPlatPostMenus(TopicCount()))
        // The local value shadows the field, so this assignment is what makes the adapter
        // reachable from setData.
        this.menuAdapter3 = menuAdapter3
        val recyclerView3: RecyclerView = findViewById(R.id.recyclerView3)
        recyclerView3.layoutManager = GridLayoutManager(this, 3)
        recyclerView3.adapter = menuAdapter3
        menuAdapter3.setOnItemClickListener(object : CloudPartyPostAdapter.OnItemClickListener {
            override fun onClick() {

                // The callback carries no position, so every post tile opens the same forum
                // screen.
                MyPartyForumActivity.startAction(this@CloudPartyBuildActivity)

            }

        })
    }

    /**
     * Opens the report chooser and branches on the picked type and the stored status. Example:
     * type 1 with status 3, or type 2 with status 5, sends the sign-in request; status 2 in either
     * branch only shows a toast; any other status opens PartyUserRegActivity for type 1 or
     * PartyUserNorActivity for type 2. Types other than 1 and 2 do nothing.
     */
    private fun partyUserReport() {
        PartyReportView.showView(
            supportFragmentManager,
            "PartyReportView",
            object : OnPartyReportListener {
                override fun onSelect(type: Int) {
                    when (type) {
                        1 -> {
                            when (cloudPartyBuildViewModel.getPartyStatus()) {
                                2 -> {
                                    showToast("身份信息正在审核中！")
                                }
                                3 -> {
                                    // Only the bearer header is sent, with empty parameters; the
                                    // answer arrives in the signInScoreIncomeLiveData observer.
                                    val paramsMap = mapOf(
                                        "Authorization" to "bearer ${cloudPartyBuildViewModel.token}"
                                    )
                                    cloudPartyBuildViewModel.signInScoreIncome(
                                        RequestEntity(
                                            paramsMap,
                                            emptyMap()
                                        )
                                    )
                                }
                                else -> {
                                    PartyUserRegActivity.startAction(this@CloudPartyBuildActivity)
                                }
                            }
                        }
                        2 -> {
                            when (cloudPartyBuildViewModel.getPartyStatus()) {
                                5 -> {
                                    val paramsMap = mapOf(
                                        "Authorization" to "bearer ${cloudPartyBuildViewModel.token}"
                                    )
                                    cloudPartyBuildViewModel.signInScoreIncome(
                                        RequestEntity(
                                            paramsMap,
                                            emptyMap()
                                        )
                                    )
                                }
                                2 -> {
                                    showToast("身份信息正在审核中！")
                                }
                                else -> {
                                    PartyUserNorActivity.startAction(this@CloudPartyBuildActivity)
                                }
                            }
                        }
                    }
                }
            })
    }


    private fun initEvent() {

        // Both the text and the arrow lead to the forum list through onClick.
        findViewById<TextView>(R.id.tv_into).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_right_arro).setOnClickListener(this)


        // Observers use the activity as lifecycle owner, so they deliver only while it is started
        // and are removed when it is destroyed.
        cloudPartyBuildViewModel.apply {
            // 主面板数据
            partMainLiveData.observe(this@CloudPartyBuildActivity, Observer {
                LogUtil.d(TAG, it.toString())
                // A null result means the request failed; a failure whose exception has no message
                // shows nothing.
                val result = it.getOrNull()
                if (result != null) {
                    setData(result)
                } else {
                    it.exceptionOrNull()?.message?.let { it1 -> showToast(it1) }
                }
            })

            // 云活动-轮播内容
            partActionLiveData.observe(this@CloudPartyBuildActivity, Observer {
                LogUtil.d(TAG, it.toString())
                val result = it.getOrNull()
                if (result != null) {
                    setBannerInfo(result.data.records)
                } else {
                    it.exceptionOrNull()?.message?.let { it1 -> showToast(it1) }
                }
            })

            // 判断是否为云支部党员
            partyCheckLiveData.observe(this@CloudPartyBuildActivity, Observer {
                LogUtil.d(TAG, it.toString())
                val result = it.getOrNull()
                // This check and the sign-in check also need code 0; a successful Result with
                // another code falls into the else branch, where exceptionOrNull is null, so no
                // toast appears.
                if (result != null && result.code == 0) {
                    setPartyInfo(result.data)
                } else {
                    it.exceptionOrNull()?.message?.let { it1 -> showToast(it1) }
                }
                // Runs on every outcome, pairing with loadingView.show() in initData so the
                // spinner never stays up after the check answers.
                loadingView.dismiss()
            })

            // 报到获取积分信息
            signInScoreIncomeLiveData.observe(this@CloudPartyBuildActivity, Observer {
                LogUtil.d(TAG, it.toString())
                val result = it.getOrNull()
                if (result != null && result.code == 0) {
                    showToast("报到成功！报到积分已获得。")
                } else {
                    it.exceptionOrNull()?.message?.let { it1 -> showToast(it1) }
                }
            })

        }
    }

    /**
     * With a null or empty token it shows a toast and returns, so none of the three requests run
     * and the loading view is never shown.
     */
    private fun initData() {
        val token = cloudPartyBuildViewModel.token
        if (token.isNullOrEmpty()) {
            showToast("token信息为空")
            return
        }
        val params1 = mapOf(
            "Authorization" to "bearer $token"
        )
        // Paging values come from the view model and are sent as strings, for example current "1"
        // and size "10" if those are the stored numbers.
        val paramsMap1 = mapOf(
            "current" to cloudPartyBuildViewModel.pageCurrent.toString(),
            "size" to cloudPartyBuildViewModel.pageSize.toString()
        )
        cloudPartyBuildViewModel.partMainData(
            RequestEntity(
                params1,
                paramsMap1
            )
        )

        // Shown only around the membership check; the main-panel request has no spinner of its
        // own.
        loadingView.show()
        cloudPartyBuildViewModel.partyCheck(RequestEntity(params1, emptyMap()))

        // Runs only after the token check above, which is why initBanner skips its own check.
        initBanner()
    }

    private fun setData(body: CouldPartyMain) {

        val topicCount = body.topicCount

        // Rebuilds the post menu with the real topic counts and replaces the adapter's list.
        val tempList = ItemEntity.getPartyPlatPostMenus(topicCount)
        menuAdapter3.setDatas(tempList)

        val banner = findViewById<Banner<PartyForumEntity, CloudPartyNotifyAdapter>>(R.id.banner_noyify)
        // A new adapter is set on each main-panel result, so a refresh replaces the notice list
        // instead of appending to it.
        banner.setAdapter(CloudPartyNotifyAdapter(body.data as ArrayList<PartyForumEntity>))
        banner.setOrientation(Banner.VERTICAL)
        // Every notice tap opens the forum list; the tapped data and position are not used.
        banner.setOnBannerListener { data, position ->
            PartyForumActivity.startAction(this)
        }
    }

    // 轮播
    private fun initBanner() {

        val params1 = mapOf(
            "Authorization" to "bearer ${cloudPartyBuildViewModel.token}"
        )
        // Status and file type are fixed filter values sent as strings, next to the shared paging
        // values.
        val partMapParams = mapOf(
            "status" to "1",
            "fileType" to "1",
            "current" to cloudPartyBuildViewModel.pageCurrent.toString(),
            "size" to cloudPartyBuildViewModel.pageSize.toString()
        )

        cloudPartyBuildViewModel.partActionData(RequestEntity(params1, partMapParams))
    }

    /**
     * Each activity result replaces the banner's adapter and sets its indicator again.
     */
    private fun setBannerInfo(records: List<PartActionEntity>) {
        val banner = findViewById<Banner<PartActionEntity, CloudPartBannerAdapter>>(R.id.banner)
        banner.setAdapter(CloudPartBannerAdapter(this, records as ArrayList<PartActionEntity>))
        // Circle indicator on the right, with the library's default right margin and a 12dp bottom
        // margin converted to pixels.
        banner.setIndicator(CircleIndicator(this))
            .setIndicatorGravity(IndicatorConfig.Direction.RIGHT)
            .setIndicatorMargins(
                IndicatorConfig.Margins(
                    0,
                    0,
                    BannerConfig.INDICATOR_MARGIN,
                    BannerUtils.dp2px(12f).toInt()
                )
            )

        // Only PartActionEntity items open the detail screen, passing their id and the fixed value
        // 1.
        banner.setOnBannerListener { data, position ->
            if (data is PartActionEntity)
                PartyActionDetaisActivity.startAction(this@CloudPartyBuildActivity, data.id, 1)
        }
    }

    // 设置云支部基本信息
    private fun setPartyInfo(entity: PartyUserVerify) {
        // Stores the user and status in the view model so partyUserReport can read them later.
        cloudPartyBuildViewModel.setPartyUser(entity)

        val stutus = entity.status
        cloudPartyBuildViewModel.setPartyStatus(stutus)

        // Status -1, 3 or 5 hides the tip bar; any other value shows it and opens the report
        // dialog on every check result. Example: status 2 shows the tip and the dialog, and
        // choosing report then only shows a toast.
        if (stutus == -1 || stutus == 3 || stutus == 5) {
            findViewById<RelativeLayout>(R.id.layout_cloud_party_tips).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.layout_cloud_party_tips).visibility = View.VISIBLE

            showReportView()

        }
    }

    /**
     * Repeats only the main-panel request; its answer goes through the same partMainLiveData
     * observer into setData, updating the post counts and the notice banner.
     */
    private fun refreshCount() {
        val token = cloudPartyBuildViewModel.token
        if (token.isNullOrEmpty()) {
            showToast("token信息为空")
            return
        }
        val params1 = mapOf(
            "Authorization" to "bearer $token"
        )
        val paramsMap1 = mapOf(
            "current" to cloudPartyBuildViewModel.pageCurrent.toString(),
            "size" to cloudPartyBuildViewModel.pageSize.toString()
        )
        cloudPartyBuildViewModel.partMainData(
            RequestEntity(
                params1,
                paramsMap1
            )
        )
    }

    /**
     * Accepting reopens the report chooser; cancelling just closes the dialog.
     */
    private fun showReportView() {

        DialogView.showView("用户未注册！\n您可以点击【云报到】->选择【党员报到】或【群众报到】注册加入。",
            supportFragmentManager,
            "ReportView", object : OnAcceptAgreListener {
                override fun onSelect() {
                    partyUserReport()
                }

                override fun onCancel() {
                }

            })
    }

    /**
     * Bus events are received on the io scheduler and handled on the main thread, so refreshCount
     * and its toast run on the UI thread. Only EventEntity events of type 18 trigger a refresh;
     * all others are ignored.
     */
    private fun initBus() {
        val disposable = RxBus.instance.toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Any> {
                override fun accept(t: Any?) {
                    if (t is EventEntity) {
                        if (t.type == 18) {
                            refreshCount()
                        }
                    }
                }
            })
        // Kept in the composite so onDestroy can stop it; without this the subscription would
        // outlive the activity.
        mCompositeDisposable.add(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes the bus subscription while leaving the container usable, so later events
        // no longer reach this activity.
        mCompositeDisposable.clear()
    }

    override fun onClick(v: View?) {
        // A null view matches no branch and does nothing.
        when (v?.id) {
            R.id.tv_into, R.id.img_right_arro -> {
                PartyForumActivity.startAction(this)
            }
        }
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            // Anko builds an intent with no extras; the slide animation must follow the start call
            // to apply to this transition.
            activity.startActivity<CloudPartyBuildActivity>()
            activity.overridePendingTransition(
                R.anim.slide_from_right,
                R.anim.slide_to_left
            )
        }
    }
}
