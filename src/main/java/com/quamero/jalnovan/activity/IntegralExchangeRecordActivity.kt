/*
 * Shows the user's exchange records as a paged list with pull-to-refresh and load-more. The list
 * and the paging counters live in the view model, so the activity itself keeps no list state. A
 * refresh resets the page to 1 and clears the list, and load-more moves the page forward. Both
 * send a request carrying a bearer header and current/size parameters to the view model. Two
 * observers add each page of results to the view model's mList and hand it to the adapter; setup
 * must finish before the first auto refresh.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.IntegralExchangeAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.logic.model.IntegralExchangeList
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.ui.partybuild.IntegralExchangeViewModel
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.TitleMenuLayout
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import kotlinx.android.synthetic.main.activity_integral_exchange.*
import org.jetbrains.anko.startActivity
import java.util.LinkedHashMap

/**
 * Describe: 积分兑换记录页面
 */
class IntegralExchangeRecordActivity : BaseActivity() {
    private val TAG = IntegralExchangeRecordActivity::class.java.simpleName

    //刷新
    private var materialHeader: MaterialHeader? = null
    private lateinit var adapter: IntegralExchangeAdapter
    /**
     * The provider scopes the view model to this activity, so mList, pageCurrent and the token
     * outlive configuration changes; the lazy delegate creates it on first use.
     */
    private val exchangeViewModel: IntegralExchangeViewModel by lazy {
        ViewModelProviders.of(this).get(IntegralExchangeViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_integral_exchange)
        init()
    }

    override fun getTitleMenu(): TitleMenuLayout? = titleLayout

    /**
     * initViews must run before initEvent and initData: it assigns the lateinit adapter the
     * observers use, and it sets the refresh listener that autoRefresh triggers.
     */
    override fun init() {
        initMenu()
        initViews()
        initEvent()
        initData()
    }

    private fun initData() {
        // Without a token no request is sent and the page keeps its initial state.
        if (exchangeViewModel.token.isNullOrEmpty()) {
            showToast("token信息为空")
            return
        }
        // autoRefresh starts the header animation and calls the refresh listener, which runs
        // refreshDatas.
        refreshLayout.autoRefresh()
    }

    private fun initEvent() {
        //刷新
        exchangeViewModel.refreshLiveData.observe(
            this,
            Observer<Result<ResponseEntity<IntegralExchangeList>>> { result ->
                LogUtil.d(TAG, result.toString())
                // getOrNull is non-null only for a successful Result, so each failure takes the
                // else branch.
                val data = result.getOrNull()
                if (data != null) {
                    val records = data.data.records
                    if (records.isNullOrEmpty()) {
                        multipleStatusView.showEmpty()
                    } else {
                        // refreshDatas cleared mList before sending the request, so after this
                        // append the list holds only page 1.
                        exchangeViewModel.mList.addAll(records)
                        adapter.setData(exchangeViewModel.mList)
                        multipleStatusView.showContent()
                    }
                } else {
                    multipleStatusView.showError()
                    val message = result.exceptionOrNull()?.message
                    if (message != null) {
                        showToast(message)
                    }
                }
                // Called on both branches so the refresh header stops whether the request
                // succeeded or not.
                refreshLayout.finishRefresh()
            })
        //加载更多
        exchangeViewModel.loadMoreLiveData.observe(
            this,
            Observer<Result<ResponseEntity<IntegralExchangeList>>> { result ->
                LogUtil.d(TAG, result.toString())
                val data = result.getOrNull()
                if (data != null) {
                    val records = data.data.records
                    if (records.isNullOrEmpty()) {
                        showToast("没有更多数据")
                    } else {
                        exchangeViewModel.mList.addAll(records)
                        adapter.setData(exchangeViewModel.mList)
                    }
                } else {
                    // Undoes the increment from loadMore so the same page is asked for again; for
                    // example, a failed request for page 2 sets the page back to 1, and the next
                    // load-more asks for 2 again.
                    exchangeViewModel.pageCurrent--
                    if (exchangeViewModel.mList.isEmpty()) {
                        multipleStatusView.showError()
                    }
                    val message = result.exceptionOrNull()?.message
                    if (message != null) {
                        showToast(message)
                    }
                }
                refreshLayout.finishLoadMore()
            })
    }

    private fun initMenu() {
        titleMenu("兑换记录", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                this@IntegralExchangeRecordActivity.finish()
                this@IntegralExchangeRecordActivity.overridePendingTransition(
                    R.anim.slide_from_left, R.anim.slide_to_right
                )
            }

            override fun onRightMenuClick() {}
        })
    }

    private fun initViews() {
        // The footer is what shows load-more progress; without it the load-more listener has no
        // indicator.
        refreshLayout.setRefreshFooter(ClassicsFooter(this))
        //Header
        materialHeader = refreshLayout.refreshHeader as MaterialHeader
        materialHeader?.apply {
            setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
            setColorSchemeResources(R.color.red_color)
            setShowBezierWave(true)
        }
        refreshLayout.setOnRefreshListener { refreshDatas() }
        refreshLayout.setOnLoadMoreListener { loadMore() }
        //List
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter gets the view model's list, and every later setData passes that same list
        // back.
        adapter = IntegralExchangeAdapter(this, exchangeViewModel.mList)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Tracks whether the last scroll moved the content toward the end, so the list only
            // loads more on downward swipes.
            var isSlidingToLast = false
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                // 当不滑动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的itemPosition
                    val lastItemPosition = layoutManager?.findLastCompletelyVisibleItemPosition()
                    // Example: with 10 items, a last fully visible position of 9 and a last dy
                    // above 0, autoLoadMore fires, which calls loadMore through the listener.
                    val itemCount = layoutManager?.itemCount

                    //判断是否滑动到了最后一个item，并且是向上滑动
                    if (itemCount != null && lastItemPosition == itemCount - 1 && isSlidingToLast) {
                        //加载更多
                        refreshLayout.autoLoadMore()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Any scroll with dy of 0 or less clears the flag, so reaching the bottom by
                // scrolling up does not load more.
                isSlidingToLast = dy > 0
            }
        })
    }

    /**
     * 加载更多
     */
    private fun loadMore() {
        // The page is raised before the parameters are built, so after a refresh at page 1 this
        // request asks for page 2.
        exchangeViewModel.pageCurrent++
        val header: Map<String, String> =
            mapOf("Authorization" to "bearer ${exchangeViewModel.token}")
        // A LinkedHashMap keeps the parameters in insertion order, current then size.
        val params = LinkedHashMap<String, String>()
        params["current"] = exchangeViewModel.pageCurrent.toString()
        params["size"] = exchangeViewModel.pageSize.toString()
        val requestEntity = RequestEntity(headers = header, map = params)
        exchangeViewModel.loadMoreData(requestEntity)
    }

    /**
     * 刷新数据
     */
    private fun refreshDatas() {
        exchangeViewModel.pageCurrent = 1
        exchangeViewModel.mList.clear()
        // Passing the cleared list removes the old rows at once, before the new page arrives.
        adapter.setData(exchangeViewModel.mList)
        val header: Map<String, String> =
            mapOf("Authorization" to "bearer ${exchangeViewModel.token}")
        val params = LinkedHashMap<String, String>()
        params["current"] = exchangeViewModel.pageCurrent.toString()
        params["size"] = exchangeViewModel.pageSize.toString()
        val requestEntity = RequestEntity(headers = header, map = params)
        exchangeViewModel.refreshData(requestEntity)
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            // The slide-in pair here is reversed by the slide-out pair in onBackClick.
            activity.startActivity<IntegralExchangeRecordActivity>()
            activity.overridePendingTransition(
                R.anim.slide_from_right,
                R.anim.slide_to_left
            )
        }
    }
}
