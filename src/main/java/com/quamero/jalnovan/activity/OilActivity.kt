/*
 * Shows a paged list of fuel stations, the driver's balance and a payment QR code, with every
 * network call going through OilViewModel and every result coming back through its LiveData
 * observers. Startup sends one main-info request. Its location fills the view model's lat, lon and
 * cityCode and starts a first-page refresh, and scrolling down to the last row fetches the next
 * page. The view model holds the shared state: the list the adapter displays, the coordinates and
 * the page counter. The activity keeps two flags so the QR and load-more observers act only on
 * results they asked for.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.OilListAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.OilEntity
import com.quamero.jalnovan.interface_.OnMapSelectListener
import com.quamero.jalnovan.logic.model.OilRecord
import com.quamero.jalnovan.logic.model.OilResult
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.ui.oil.OilViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.MapUtils
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.MapTypeDialog
import com.quamero.jalnovan.view.OilQrcDialog
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.impl.LoadingPopupView
import org.jetbrains.anko.startActivity

class OilActivity : BaseActivity() {
    private val TAG = OilActivity::class.java.simpleName

    /**
     * Created on first use. It is shown for the main-info and pay-code requests and dismissed by
     * their observers; refresh and load-more run without it.
     */
    private val loadingView: LoadingPopupView by lazy {
        LoadingViewUtil.init(this@OilActivity)
    }

    /**
     * Held by the activity's ViewModelProvider, so mList, page number and coordinates live in the
     * view model rather than in this activity.
     */
    private val oilViewModel: OilViewModel by lazy {
        ViewModelProviders
                .of(this)
                .get(OilViewModel::class.java)
    }
    private var adapter: OilListAdapter? = null
    /**
     * Set by getQrcInfo and cleared by the pay-code observer. A pay-code value that arrives while
     * this is false is only logged: no dialog opens and the loading view stays as it is.
     */
    private var qrcRequested = false
    /**
     * Set by loadMore and cleared by the load-more observer, which ignores any value delivered
     * while it is false, so the page rollback runs once per request.
     */
    private var loadMorePending = false
    private fun initMenu() {
        titleMenu(
                "电子油卡",
                false,
                object : TitleMenuLayout.OnMenuClickListener {
                    override fun onBackClick() {
                        finish()
                        overridePendingTransition(
                                R.anim.slide_from_left,
                                R.anim.slide_to_right
                        )
                    }

                    override fun onRightMenuClick() {}
                })
    }

    private fun initViews() {
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@OilActivity)
        }
        // The adapter receives the view model's mList itself, and the refresh and load-more
        // observers later pass that same list back through setData along with the current
        // coordinates.
        adapter = OilListAdapter(this@OilActivity, oilViewModel.mList, null, null)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView)
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    // Holds whether the latest onScrolled call moved down, which decides whether
                    // reaching the bottom counts as a request for more.
                    var isSlidingToLast = false
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        val manager = recyclerView.layoutManager as LinearLayoutManager?
                        // 当不滚动时
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            //获取最后一个完全显示的item position
                            val totalItemCount = manager?.itemCount
                            val lastVisibleItem = manager?.findLastCompletelyVisibleItemPosition()
                            // With 20 items the last fully visible position must be 19, since 19 +
                            // 1 == 20. A list that stops at the bottom after an upward drag, or a
                            // list too short to scroll, never calls loadMore.
                            if (totalItemCount != null && (lastVisibleItem != null && (lastVisibleItem + 1) == totalItemCount)) {
                                if (isSlidingToLast) {
                                    //加载更多功能的代码
                                    loadMore()
                                }
                            }
                        }
                    }

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        //dx用来判断横向滑动方向，dy用来判断纵向滑动方向
                        //大于0表示，正在向下滚动
                        //小于等于0 表示停止或向上滚动
                        isSlidingToLast = dy > 0
                    }
                })
        adapter?.setOnItemClickListener(object : OilListAdapter.OnItemBtnClickListener {
            override fun onItemClick(pos: Int, entity: OilEntity?) {
                // Stations with no stationid ignore the tap.
                entity?.stationid?.let {
                    OilDetailsActivity.startAction(this@OilActivity, it)
                }
            }

            override fun onMapClick(pos: Int, entity: OilEntity?) {
                entity?.run {
                    showMapMenu(this)
                }
            }
        })

        findViewById<ImageView>(R.id.img_qrc_gray)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        getQrcInfo()
                    }
                })

        // A successful result that carries a location stores it and refreshes page one. The
        // balance is shown whether or not a location came back. A failed result toasts its
        // exception message, and the loading view is dismissed on every path.
        oilViewModel.oilMainInfoLiveData
                .observe(this@OilActivity, Observer<Result<OilResult>> {
                    LogUtil.d(TAG, "$it")
                    it.getOrNull()?.let { mainInfo ->
                        mainInfo.amapLocation?.let {
                            oilViewModel.lat = "${it.latitude}"
                            oilViewModel.lon = "${it.longitude}"
                            oilViewModel.cityCode = it.city
                            refreshData()
                        }
                        mainInfo.driverBalance.apply {
                            findViewById<TextView>(R.id.tv_oil_money).text = this.toString()
                        }
                    } ?: it.exceptionOrNull()?.message?.let { it1 -> showToast(it1) }
                    loadingView.dismiss()
                })

        oilViewModel.payCodeLiveData.observe(this@OilActivity, Observer<Result<ResponseEntity<String>>> {
            LogUtil.d(TAG, "$it")
            if (!qrcRequested) return@Observer
            qrcRequested = false
            it.getOrNull()?.let { entity ->
                if (entity.code == 0) {
                    entity.data?.let {
                        OilQrcDialog.showView(
                                it,
                                supportFragmentManager,
                                "OilQrcView"
                        )
                    }
                }
            } ?: it.exceptionOrNull()?.message?.let { it1 -> showToast(it1) }
            loadingView.dismiss()
        })

        // Not gated by a flag. A successful non-empty page replaces the whole list, while an empty
        // page leaves the old rows on screen and only toasts.
        oilViewModel.refreshLiveData
                .observe(this@OilActivity, Observer<Result<ResponseEntity<OilRecord>>> {
                    LogUtil.d(TAG, "$it")
                    it.getOrNull()?.let { entity ->
                        if (entity.code == 0) {
                            val oilList = entity.data.records
                            if (oilList == null || oilList.isEmpty()) {
                                showToast("数据为空")
                            } else {
                                oilViewModel.mList.apply {
                                    clear()
                                    addAll(oilList)
                                }
                                adapter?.setData(oilViewModel.mList, oilViewModel.lat, oilViewModel.lon)
                            }
                        }
                    } ?: it.exceptionOrNull()?.message?.let { it1 -> showToast(it1) }
                })

        oilViewModel.loadMoreLiveData
                .observe(this@OilActivity, Observer<Result<ResponseEntity<OilRecord>>> {
                    LogUtil.d(TAG, "$it")
                    if (!loadMorePending) return@Observer
                    loadMorePending = false
                    // A failed Result makes getOrNull return null, and null != 0, so failures also
                    // roll back. With pageCurrent stepped to 3 and no records returned, it drops
                    // back to 2, and the next scroll asks for page 3 again.
                    if (it.getOrNull()?.code != 0 || it.getOrNull()?.data?.records.isNullOrEmpty()) {
                        oilViewModel.pageCurrent--
                    }
                    it.getOrNull()?.let { entity ->
                        if (entity.code == 0) {
                            val oilList = entity.data.records
                            if (oilList == null || oilList.isEmpty()) {
                                showToast("没有更多数据")
                            } else {
                                oilViewModel.mList.apply {
                                    addAll(oilList)
                                }
                                adapter?.setData(oilViewModel.mList, oilViewModel.lat, oilViewModel.lon)
                            }
                        }
                    } ?: it.exceptionOrNull()?.message?.let { it1 -> showToast(it1) }
                })
    }

    private fun initData() {
        // Without a token nothing is requested: no location, no balance and no refresh, so the
        // list stays empty.
        if (oilViewModel.token.isNullOrEmpty()) {
            showToast("用户信息为空，请重新登陆！")
            return
        }
        val header: MutableMap<String, String> = mutableMapOf()
        // Each request builder writes the same bearer header from the view model's token.
        header["Authorization"] = "bearer ${oilViewModel.token}"
        loadingView.show()
        oilViewModel.getOilMainInfo(RequestEntity(header, emptyMap()))
    }

    private fun getQrcInfo() {
        val header: MutableMap<String, String> = mutableMapOf()
        header["Authorization"] = "bearer ${oilViewModel.token}"
        loadingView.show()
        qrcRequested = true
        oilViewModel.payCode(RequestEntity(header, emptyMap()))
    }

    private fun loadMore() {
        // The page number is incremented before the body is built, so the request asks for the
        // next page: with pageCurrent at 1, it sends current=2. The load-more observer steps it
        // back when that page fails or comes back empty.
        oilViewModel.pageCurrent++
        loadMorePending = true
        val header: MutableMap<String, String> = mutableMapOf()
        header["Authorization"] = "bearer ${oilViewModel.token}"
        val body: MutableMap<String, String> = mutableMapOf()
        body["cityCode"] = "${oilViewModel.cityCode}"
        body["current"] = "${oilViewModel.pageCurrent}"
        body["size"] = "${oilViewModel.pageSize}"
        oilViewModel.loadMoreData(RequestEntity(header, body))

    }

    private fun refreshData() {
        // Resetting to 1 here means the next loadMore asks for page 2, whatever page the list had
        // reached before.
        oilViewModel.pageCurrent = 1
        val header: MutableMap<String, String> = mutableMapOf()
        header["Authorization"] = "bearer ${oilViewModel.token}"
        val body: MutableMap<String, String> = mutableMapOf()
        body["cityCode"] = "${oilViewModel.cityCode}"
        body["current"] = "${oilViewModel.pageCurrent}"
        body["size"] = "${oilViewModel.pageSize}"
        oilViewModel.refreshData(RequestEntity(header, body))
    }

    /**
     * The dialog's type 0, 1 and 2 pick Amap, Baidu Map and Tencent Maps; any other value does
     * nothing. Each route uses the user's current lat and lon together with the station's address.
     */
    private fun showMapMenu(b: OilEntity) {
        MapTypeDialog.showView(
                supportFragmentManager,
                "MapTypeView",
                object : OnMapSelectListener {
                    override fun onSelect(type: Int) {
                        when (type) {
                            0 -> {
                                if (!MapUtils.isInstalled(this@OilActivity,MapUtils.GAODE_MAP)) {
                                    showToast("未安装高德地图！")
                                    // This returns from onSelect only, so a missing app ends with
                                    // the toast and no navigation.
                                    return
                                }
                                MapUtils.goToAmap(this@OilActivity, oilViewModel.lat, oilViewModel.lon, b.address)
                            }
                            1 -> {
                                if (!MapUtils.isInstalled(this@OilActivity,MapUtils.BAIDU_MAP)) {
                                    showToast("未安装百度地图！")
                                    return
                                }
                                MapUtils.goToBaidu(this@OilActivity, oilViewModel.lat, oilViewModel.lon, b.address)
                            }
                            2 -> {
                                if (!MapUtils.isInstalled(this@OilActivity,MapUtils.TENXUN_MAP)) {
                                    showToast("未安腾讯地图！")
                                    return
                                }
                                MapUtils.goToTenCent(this@OilActivity, oilViewModel.lat, oilViewModel.lon, b.address)
                            }
                        }
                    }
                }
        )
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    /**
     * initViews registers the adapter and observers before initData sends the first request, so
     * the main-info result has somewhere to go.
     */
    override fun init() {
        initMenu()
        initViews()
        initData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be set first because init looks up every view with findViewById.
        setContentView(R.layout.activity_oil)
        init()
    }

    companion object {
        /**
         * 打开界面
         * @param activity
         */
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<OilActivity>()
            // The slide-in from the right matches the slide-out to the right played by the back
            // button in initMenu.
            activity.overridePendingTransition(
                    R.anim.slide_from_right,
                    R.anim.slide_to_left
            )
        }
    }
}
