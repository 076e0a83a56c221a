/*
 * Shows a paged list of withdrawal records that it loads through WithdrawnRecordViewModel, with an
 * optional start/end date filter picked in a popup. A refresh (a pull-down or a date search)
 * resets the page to 1, clears the view model's shared list and asks again. Load-more moves to the
 * next page. Two LiveData observers add the returned records to that same list, give it back to
 * the adapter, update the total line and the status view, and stop the refresh or load spinner.
 * The refresh and load-more listeners are set in initView, before initData starts the first load.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.WithdrawAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.WithdrawnEntity
import com.quamero.jalnovan.interface_.OnDatePickerSelectListener
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.withdrawn.WithdrawnRecordViewModel
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.CustomDataPickPopupView
import com.quamero.jalnovan.view.MultipleStatusView
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.XPopup
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import org.jetbrains.anko.internals.AnkoInternals

class WithdrawnRecordActivity : BaseActivity() {

    /**
     * Log tag used when each LiveData result is written to the log.
     */
    private val TAG = WithdrawnRecordActivity::class.java.simpleName

    /**
     * Created on first access and scoped to this activity, so the token, page number, date range,
     * list and scroll state all live in the view model rather than here.
     */
    private val recordViewModel by lazy {
        ViewModelProviders.of(this).get(WithdrawnRecordViewModel::class.java)
    }

    private var materialHeader: MaterialHeader? = null

    /**
     * Assigned in initPicker during initView. The right menu button reads it only when tapped, so
     * the menu can be set up first.
     */
    private lateinit var popupView: CustomDataPickPopupView

    /**
     * Built on recordViewModel.mList, the same list the observers and refreshDatas change.
     */
    private lateinit var adapter: WithdrawAdapter

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            // Starts the screen with no extras, then plays a slide-in from the right that mirrors
            // the slide-out in onBackClick.
            AnkoInternals.internalStartActivity(activity, WithdrawnRecordActivity::class.java, emptyArray())
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById<TitleMenuLayout>(R.id.titleLayout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdrawn_record)
        init()
    }

    /**
     * Order matters: initData calls autoRefresh, which relies on the refresh listener that
     * initView installs.
     */
    override fun init() {
        initMenu()
        initView()
        initData()
    }

    private fun initData() {
        // Without a token no request is made and the list stays empty apart from the toast.
        if (!recordViewModel.token.isNullOrEmpty()) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        } else {
            showToast("用户信息为空，请重新登陆！")
        }
    }

    /**
     * Unlike a pull-down refresh, this path keeps the date range the picker just stored.
     */
    private fun doSearch() {
        refreshDatas()
    }

    private fun initMenu() {
        titleMenu(
            R.mipmap.icon_menu_white_back,
            "提现记录",
            R.mipmap.icon_white_screen,
            false,
            object : TitleMenuLayout.OnMenuClickListener {
                override fun onBackClick() {
                    finish()
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
                }

                override fun onRightMenuClick() {
                    popupView.show()
                }
            }
        )
    }

    private fun initView() {

        initPicker()

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshFooter(
            ClassicsFooter(this)
        )

        // The cast assumes the layout's refresh header is a MaterialHeader. Any other header type
        // throws here.
        materialHeader =
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).refreshHeader as MaterialHeader

        materialHeader?.run {

            setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
            setColorSchemeResources(R.color.login_register_text_clolor)
            setShowBezierWave(true)
        }

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).run {

            setOnRefreshListener {

                // A pull-down refresh drops the date filter; a date search keeps it
                recordViewModel.startArea = ""
                recordViewModel.endArea = ""
                refreshDatas()
            }

            setOnLoadMoreListener {

                loadMore()
            }

        }

        // The adapter and the observers share mList, so appending to it and calling setData keeps
        // the rows in step.
        adapter = WithdrawAdapter(this, recordViewModel.mList)

        findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(this@WithdrawnRecordActivity)
            this@run.adapter = this@WithdrawnRecordActivity.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val lastItemPosition =
                            layoutManager?.findLastCompletelyVisibleItemPosition()
                        val itemCount = layoutManager?.itemCount
                        // Example: with 20 rows, the last fully visible position must be 19 and
                        // the last scroll must have moved down before load-more fires. A null
                        // layout manager gives a null itemCount and skips it.
                        if (itemCount != null && lastItemPosition == itemCount - 1 && isSlidingToLast) {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
                        }
                    }
                }

                // Holds the direction of the most recent onScrolled call. Any dy of zero or less
                // clears it.
                var isSlidingToLast = false
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    isSlidingToLast = dy > 0

                    // The thresholds are checked before this call's dy is added, so a flip happens
                    // on the callback after the distance passes the limit. Example: with
                    // itemvisible false, dy of -12 and -12 give -24, and the next callback sets it
                    // true and resets to 0.
                    if (recordViewModel.distance > recordViewModel.THRESHOLD && recordViewModel.itemvisible) {

                        recordViewModel.itemvisible = false
                        recordViewModel.distance = 0F

                    } else if (recordViewModel.distance < -20 && !recordViewModel.itemvisible) {

                        recordViewModel.itemvisible = true
                        recordViewModel.distance = 0F
                    }

                    // Only scrolling against the current state is summed, so going down while
                    // visible or up while hidden builds toward a flip.
                    if ((recordViewModel.itemvisible && dy > 0) || (!recordViewModel.itemvisible && dy < 0)) {
                        recordViewModel.distance += dy
                    }
                }

            })
        }

        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun <T> onItemClick(
                idx: Int,
                entity:
                T
            ) {
                // Only WithdrawnEntity rows with a non-null waybillid open the waybill screen.
                // Other clicks do nothing.
                when (entity) {
                    is WithdrawnEntity -> {
                        entity.waybillid?.let {
                            CheckWaybillInfoActivity.startAction(
                                this@WithdrawnRecordActivity,
                                it
                            )
                        }
                    }
                }
            }
        })

        recordViewModel.refreshLiveData.observe(this, Observer {

            LogUtil.d(TAG, it.toString())

            // A Result counts as success only if it succeeded and its code is 0. A successful
            // Result with another code falls to the error branch with no exception, so no toast is
            // shown.
            if (it.isSuccess && it.getOrNull()?.code == 0) {

                val details = it.getOrNull()
                val data = details?.data?.records
                val total = details?.data?.total

                findViewById<TextView>(R.id.tv_all_msg).run {
                    text = "共${total}条数据"
                }

                // An empty or missing first page shows the empty view instead of the list.
                if (data.isNullOrEmpty()) {
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()
                } else {
                    // refreshDatas cleared mList before the request, so this rebuilds the list
                    // starting from page 1.
                    recordViewModel.mList.addAll(data)
                    adapter.setData(recordViewModel.mList)
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
                }
            } else {
                findViewById<MultipleStatusView>(R.id.multipleStatusView).showError()
                it.exceptionOrNull()?.message?.let { message -> showToast(message) }
            }

            // Runs after either branch so the refresh spinner always stops.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()

        })

        recordViewModel.loadMoreLiveData.observe(this, Observer {

            LogUtil.d(TAG, it.toString())

            if (it.isSuccess && it.getOrNull()?.code == 0) {

                val details = it.getOrNull()
                val data = details?.data?.records
                val total = details?.data?.total

                findViewById<TextView>(R.id.tv_all_msg).run {
                    text = "共${total}条数据"
                }

                // An empty page only shows a toast. pageCurrent stays advanced.
                if (data.isNullOrEmpty()) {
                    showToast("没有更多数据")
                } else {
                    recordViewModel.mList.addAll(data)
                    adapter.setData(recordViewModel.mList)
                }
            } else {
                // A failed load-more steps the page back so the same page is asked for again, and
                // switches to the error view only when no rows are loaded.
                recordViewModel.pageCurrent -= 1
                if (recordViewModel.mList.isEmpty()) {
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showError()
                }
                it.exceptionOrNull()?.message?.let { message -> showToast(message) }
            }

            // Called on every result, success or failure, so the load-more footer is released.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()

        })

    }

    private fun initPicker() {

        // The popup is anchored to the top search bar and lets touches pass through. Touching
        // inside that bar does not close it.
        val xpopup =
            XPopup.Builder(this)
                .atView(findViewById<RelativeLayout>(R.id.layout_top_search))
                .isClickThrough(true)
                .notDismissWhenTouchInView(findViewById<RelativeLayout>(R.id.layout_top_search))
                .asCustom(
                    CustomDataPickPopupView(
                        this
                    ).apply {
                        setOnDatePickerSelectListener(object : OnDatePickerSelectListener {

                            // Stores the picked range and reloads from page 1 with it applied.
                            override fun onSelect(start: String, end: String) {
                                recordViewModel.startArea = start
                                recordViewModel.endArea = end
                                doSearch()
                            }
                        })
                    }
                )
        // asCustom returns the popup it was given, so the cast recovers the
        // CustomDataPickPopupView built above.
        popupView = xpopup as CustomDataPickPopupView
    }


    private fun loadMore() {

        // Advanced before the request is built. A failed load-more rolls it back; after an empty
        // page it stays, so the next load-more asks for the page after this one.
        recordViewModel.pageCurrent += 1

        // The token is sent as a bearer Authorization header, the same way refreshDatas sends it.
        val requestHeaders = mapOf("Authorization" to "bearer " + recordViewModel.token)
        val requestMaps = mutableMapOf<String, String>()

        // Example: after page 1, load-more sends current=2 and size=pageSize.
        requestMaps["current"] = recordViewModel.pageCurrent.toString()
        requestMaps["size"] = recordViewModel.pageSize.toString()

        // Empty date bounds are left out, so the request is not filtered on that side.
        if (recordViewModel.startArea.isNotEmpty()) {
            requestMaps["startDate"] = recordViewModel.startArea
        }
        if (recordViewModel.endArea.isNotEmpty()) {
            requestMaps["endDate"] = recordViewModel.endArea
        }

        recordViewModel.loadMoreData(RequestEntity(requestHeaders, requestMaps))
    }

    //下拉刷新
    private fun refreshDatas() {

        // Resetting the page and clearing the list before the request makes old rows disappear at
        // once, and lets the observer append page 1 onto an empty list.
        recordViewModel.pageCurrent = 1

        recordViewModel.mList.clear()
        adapter.setData(recordViewModel.mList)

        val requestHeaders = mapOf("Authorization" to "bearer " + recordViewModel.token)
        val requestMaps = mutableMapOf<String, String>()

        requestMaps["current"] = recordViewModel.pageCurrent.toString()
        requestMaps["size"] = recordViewModel.pageSize.toString()

        if (recordViewModel.startArea.isNotEmpty()) {
            requestMaps["startDate"] = recordViewModel.startArea
        }
        if (recordViewModel.endArea.isNotEmpty()) {
            requestMaps["endDate"] = recordViewModel.endArea
        }

        // The result arrives through refreshLiveData, whose observer fills the list and calls
        // finishRefresh.
        recordViewModel.refreshData(RequestEntity(requestHeaders, requestMaps))
    }
}
