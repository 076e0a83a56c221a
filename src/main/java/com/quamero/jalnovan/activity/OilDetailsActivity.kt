/*
 * Shows a paged list of fuel entries for one station, named by the "stationid" extra, inside a
 * pull-to-refresh layout. Pull-to-refresh, load-more and a downward scroll to the list's end each
 * send a request with a bearer header and pid/current/size filters through the view model. Two
 * LiveData observers append results to the view model's shared mList, refresh the adapter, switch
 * the status view and stop the animation. The page counter also lives in the view model: refresh
 * resets it to 1 and load-more advances it, stepping back on failure.
 */
package com.quamero.jalnovan.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.FuelsAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.oil.OilFuelsViewModel
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.MultipleStatusView
import com.quamero.jalnovan.view.TitleMenuLayout
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import org.jetbrains.anko.startActivity

class OilDetailsActivity : BaseActivity() {

    private val TAG = OilDetailsActivity::class.java.simpleName

    /**
     * Created lazily on first use; it holds the station id, token, page counters and the
     * accumulated list.
     */
    private val oilFuelsViewModel: OilFuelsViewModel by lazy {
        ViewModelProviders.of(this).get(OilFuelsViewModel::class.java)
    }
    private var materialHeader: MaterialHeader? = null
    private var adapter: FuelsAdapter? = null
    companion object {
        @JvmStatic
        fun startAction(activity: Activity, stationid: String) {
            activity.startActivity<OilDetailsActivity>("stationid" to stationid)
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById<TitleMenuLayout>(R.id.titleLayout)
    }

    /**
     * Views and observers are set up before initDatas, because its auto refresh fires the listener
     * registered in initView.
     */
    override fun init() {
        initMenu()
        initView()
        initDatas()
    }

    private fun initDatas() {
        // Without a token no request is sent, and the list stays in the empty state set by
        // initView.
        if(oilFuelsViewModel.token.isNullOrEmpty()){
            showToast("用户信息为空，请重新登陆！")
            return
        }
        // Fires the refresh listener, which loads page 1 through refreshDatas.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    private fun initView() {
        oilFuelsViewModel.stationid = intent.getStringExtra("stationid") ?: ""

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshFooter(ClassicsFooter(this))
        // The layout's refresh header is expected to be a MaterialHeader
        val header = findViewById<SmartRefreshLayout>(R.id.refreshLayout).getRefreshHeader() as MaterialHeader
        materialHeader = header
        header.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
        header.setColorSchemeResources(R.color.login_register_text_clolor)
        header.setShowBezierWave(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(refresh: RefreshLayout) {
                refreshDatas()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object :
            OnLoadMoreListener {
            override fun onLoadMore(refresh: RefreshLayout) {
                loadMore()
            }
        })

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        // The adapter gets the view model's mList, the same list that refresh clears and both
        // observers append to.
        adapter = FuelsAdapter(this, oilFuelsViewModel.mList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Updated on each scroll step, so it holds the direction of the last movement before
            // the list stops.
            var isSlidingToLast = false

            @SuppressLint("WrongConstant")
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val manager = recyclerView.layoutManager as LinearLayoutManager?
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lastVisibleItem =
                        manager?.findLastCompletelyVisibleItemPosition()
                    val totalItemCount = manager?.getItemCount()

                    // Load the next page once the last item is fully visible after scrolling down
                    if (totalItemCount != null && lastVisibleItem == totalItemCount - 1 && isSlidingToLast) {
                        // With 10 items, position 9 fully visible after scrolling down triggers
                        // this, but stopping there after scrolling up does not.
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // dy > 0 means the list is scrolling toward its end
                isSlidingToLast = dy > 0
            }
        })

        findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()

        // The list was cleared in refreshDatas, so addAll here holds only page 1; an empty page
        // shows the empty view and a failure shows the error view with the exception message.
        oilFuelsViewModel.refreshLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val fuels = result.getOrNull()
            if (fuels != null) {
                var list = fuels.data
                if (list.isEmpty()) {
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()
                }else{
                    oilFuelsViewModel.mList.addAll(list)
                    adapter?.setData(oilFuelsViewModel.mList)
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
                }
            } else {
                findViewById<MultipleStatusView>(R.id.multipleStatusView).showError()
                result.exceptionOrNull()?.message?.let { showToast(it) }
            }
            // Runs for every outcome so the header stops spinning after errors too.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        })

        // An empty page leaves the list as it is and shows a no-more-data toast, while new items
        // go after those already shown.
        oilFuelsViewModel.loadMoreLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val fuels = result.getOrNull()
            if (fuels != null) {
                var list = fuels.data
                if (list.isEmpty()) {
                    showToast("没有更多数据")
                }else{
                    oilFuelsViewModel.mList.addAll(list)
                    adapter?.setData(oilFuelsViewModel.mList)
                }
            } else {
                // The error view replaces the list only if nothing has loaded yet.
                if (oilFuelsViewModel.mList.isEmpty()) {
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showError()
                }
                // Undoes the increment from loadMore: after a failed request for page 3 the
                // counter is back at 2, so the next attempt asks for page 3 again.
                oilFuelsViewModel.pageCurrent -= 1
                result.exceptionOrNull()?.message?.let { showToast(it) }
            }
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        })
    }

    private fun loadMore() {
        // Incremented before the request is built, so the filter names the page being fetched.
        oilFuelsViewModel.pageCurrent += 1
        var headers = mapOf(
            "Authorization" to "bearer ${oilFuelsViewModel.token}"
        )
        val filter = mapOf(
                "pid" to oilFuelsViewModel.stationid.toString(),
                "current" to oilFuelsViewModel.pageCurrent.toString(),
                "size" to oilFuelsViewModel.pageSize.toString()
        )

        oilFuelsViewModel.loadMoreData(RequestEntity(headers, filter))
    }

    private fun refreshDatas() {
        // Paging is reset and the shared list emptied before the request, so the refresh
        // observer's addAll starts from nothing.
        oilFuelsViewModel.pageCurrent = 1
        oilFuelsViewModel.mList.clear()
        adapter?.setData(oilFuelsViewModel.mList)
        var headers = mapOf(
            "Authorization" to "bearer ${oilFuelsViewModel.token}"
        )
        val filter = mapOf(
                "pid" to oilFuelsViewModel.stationid.toString(),
                "current" to oilFuelsViewModel.pageCurrent.toString(),
                "size" to oilFuelsViewModel.pageSize.toString()
        )
        oilFuelsViewModel.refreshData(RequestEntity(headers, filter))
    }

    private fun initMenu() {
        titleMenu(
            "油品信息",
            false,
            object :
                TitleMenuLayout.OnMenuClickListener {
                override fun onBackClick() {
                    finish()
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
                }

                override fun onRightMenuClick() {

                }

            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oil_details)
        // Every init step looks views up by id, so it must follow setContentView.
        init()
    }
}
