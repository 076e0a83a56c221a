/*
 * Shows a paged list of SignEntity records in a pull-to-refresh RecyclerView and opens a contract
 * preview when a record is tapped. Control starts in init: initMenu sets the title bar, initView
 * wires the refresh and load-more listeners, the adapter and three LiveData observers, and
 * initDatas starts the first refresh. refreshDatas, loadMore and getContractPreview each build a
 * bearer Authorization header from agreViewModel.token and pass a RequestEntity to the view model.
 * The matching observers read the Result, append records to agreViewModel.mList (the list the
 * adapter shares), and close the spinner or loading view. agreViewModel.pageCurrent is the shared
 * page counter: reset to 1 on refresh and raised by one before each load-more.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.AgreListAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.SignEntity
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.agre.AgreViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.TitleMenuLayout
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import kotlinx.android.synthetic.main.activity_agre.*
import org.jetbrains.anko.startActivity

/**
 * init runs from onCreate after setContentView, so the synthetic views such as refreshLayout and
 * recyclerView already exist when it runs.
 */
class AgreActivity : BaseActivity() {

    private val TAG = AgreActivity::class.java.simpleName
    // 加载框
    private val loadingView by lazy { LoadingViewUtil.init(this) }
    // agreViewModel
    private val agreViewModel by lazy { ViewModelProviders.of(this).get(AgreViewModel::class.java) }
    // 下拉刷新组件
    private var materialHeader: MaterialHeader? = null
    // 合约列表
    private var adapter: AgreListAdapter? = null

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<AgreActivity>()
            activity.overridePendingTransition(
                R.anim.slide_from_right,
                R.anim.slide_to_left
            )
        }// end of startAction func
    }// end of companion object

    /**
     * Sends the tapped row's rowid as waybillId; the loading view shown here is dismissed by the
     * contractPreviewLiveData observer on both success and failure.
     */
    private fun getContractPreview(entity: SignEntity) {
        // 必要参数
        val headers = mapOf("Authorization" to "bearer ${agreViewModel.token}")
        val params = mapOf(
            "waybillId" to entity.rowid.toString()
        )
        loadingView.show()
        agreViewModel.contractPreview(RequestEntity(headers, params))
    }// end of getContractPreview func

    /**
     * With a null or empty token it only shows a toast and sends no request; otherwise autoRefresh
     * fires the OnRefreshListener set in initView, which calls refreshDatas.
     */
    private fun initDatas() {
        val token = agreViewModel.token
        if (token.isNullOrEmpty()) {
            showToast("用户信息为空，请重新登陆！")
            return
        }
        refreshLayout.autoRefresh()
    }// end of initDatas func

    private fun initMenu() {
        titleMenu(
            "合同",
            false,
            object : TitleMenuLayout.OnMenuClickListener {
                // Back closes the screen with the reverse of the slide pair used in startAction;
                // the right menu click does nothing.
                override fun onBackClick() {
                    finish()
                    overridePendingTransition(
                        R.anim.slide_from_left,
                        R.anim.slide_to_right
                    )
                }

                override fun onRightMenuClick() {
                }
            })
    }// end of initMenu func

    private fun initView() {
        // ******************** refreshLayout BEGIN ********************
        refreshLayout.setRefreshFooter(ClassicsFooter(this))
        materialHeader = refreshLayout.refreshHeader as MaterialHeader
        materialHeader?.let {
            it.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
            it.setColorSchemeResources(R.color.login_register_text_clolor)
            it.setShowBezierWave(true)
        }
        refreshLayout.setOnRefreshListener {
            refreshDatas()
        }
        refreshLayout.setOnLoadMoreListener {
            loadMore()
        }
        // ******************** refreshLayout END ********************

        // 合同列表
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter is built on agreViewModel.mList itself, and the observers pass the same list
        // back through setData after each addAll.
        adapter = AgreListAdapter(this, agreViewModel.mList)
        recyclerView.adapter = adapter
        // refreshLayout 上拉加载更多
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Holds whether the most recent scroll delta was downward, so reaching the end by
            // scrolling up does not trigger a load.
            var isSlidingToLast = false
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 获取最后一个完全显示的itemPosition
                    val lastVisibleItemPosition = layoutManager?.findLastCompletelyVisibleItemPosition()
                    // 获取 item 总数
                    val itemCount = layoutManager?.itemCount
                    // 判断是否滚动到底部，并且是向下滚动
                    if (itemCount != null && lastVisibleItemPosition == itemCount - 1 && isSlidingToLast) {
                        // Example: with 20 items, the last fully visible position is 19 =
                        // itemCount - 1, and if the last dy was positive, autoLoadMore runs the
                        // load-more listener, which calls loadMore.
                        refreshLayout.autoLoadMore()//加载更多
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                isSlidingToLast = dy > 0
            }
        })

        adapter?.setOnItemClickListener(object : OnItemClickListener{
            override fun <T> onItemClick(idx: Int, entity: T) {
                // Only SignEntity items start a preview; items of any other type are ignored.
                if (entity is SignEntity) {
                    getContractPreview(entity)
                }
            }
        })

        // loading view BEGIN
        multipleStatusView?.showEmpty()
        // loading view END

        agreViewModel.contractPreviewLiveData.observe(
            this,
            Observer { result ->
                LogUtil.d(TAG, result.toString())
                val responseEntity = result.getOrNull()
                // A response code of 0 is treated as success, and its data is passed to
                // CommonAgreActivity together with a title string.
                if (responseEntity != null && responseEntity.code == 0) {
                    CommonAgreActivity.startAction(this, "电子合同",  responseEntity.data)
                } else {
                    // If the request succeeded but returned a nonzero code, exceptionOrNull is
                    // null, so no toast is shown and only the loading view is dismissed.
                    val errInfo = result.exceptionOrNull()?.message
                    errInfo?.let {
                        showToast(it)
                    }
                }
                loadingView.dismiss()
            }
        )

        agreViewModel.refreshLiveData.observe(
            this,
            Observer { result ->
                LogUtil.d(TAG, result.toString())
                val responseEntity = result.getOrNull()
                if (responseEntity != null && responseEntity.code == 0) {
                    // Non-empty records are appended and the content state is shown; an empty page
                    // shows the empty state. Any failure shows the error state. finishRefresh runs
                    // in every case so the header spinner stops.
                    responseEntity.data.records.let {list ->
                        if (!list.isNullOrEmpty()) {
                            agreViewModel.mList.addAll(list)
                            adapter?.setData( agreViewModel.mList)
                            multipleStatusView.showContent()
                        } else {
                            multipleStatusView.showEmpty()
                        }
                    }
                } else {
                    multipleStatusView.showError()
                    val errInfo = result.exceptionOrNull()?.message
                    errInfo?.let {
                        showToast(it)
                    }
                }
                refreshLayout.finishRefresh()
            }
        )

        agreViewModel.loadMoreLiveData.observe(
            this,
            Observer { result ->
                LogUtil.d(TAG, result.toString())
                val responseEntity = result.getOrNull()
                if (responseEntity != null && responseEntity.code == 0) {
                    responseEntity.data.records.let {
                        if (!it.isNullOrEmpty()) {
                            agreViewModel.mList.addAll(it)
                            adapter?.setData(agreViewModel.mList)
                        } else {
                            // An empty page shows a toast and leaves the list unchanged;
                            // pageCurrent stays at the number of the empty page.
                            showToast("没有更多数据！")
                        }
                    }
                } else {
                    // The error state is shown only when nothing is listed yet, so records already
                    // loaded stay visible after a failed page.
                    if (agreViewModel.mList.isEmpty()) {
                        multipleStatusView.showError()
                    }
                    val errInfo = result.exceptionOrNull()?.message
                    errInfo?.let {
                        showToast(it)
                    }
                    // The failed page is requested again on the next load-more.
                    agreViewModel.pageCurrent -= 1
                }
                refreshLayout.finishLoadMore()
            }
        )
    }// end of initView func

    private fun loadMore() {
        // The counter is raised before the request. For example, pageCurrent 1 becomes 2, and the
        // request sends current=2 and size=pageSize.
        agreViewModel.pageCurrent += 1
        // 必要参数
        val headers = mapOf("Authorization" to "bearer ${agreViewModel.token}")
        val params = mapOf(
            "current" to agreViewModel.pageCurrent.toString(),
            "size" to agreViewModel.pageSize.toString()
        )
        agreViewModel.loadMoreData(RequestEntity(headers, params))
    }// end of loadMore func


    private fun refreshDatas() {
        // The list is cleared and the adapter is updated before page 1 is requested, so the
        // refresh observer's addAll starts from an empty list.
        agreViewModel.mList.clear()
        adapter?.setData(agreViewModel.mList)
        agreViewModel.pageCurrent = 1
        // 必要参数
        val headers = mapOf("Authorization" to "bearer ${agreViewModel.token}")
        val params = mapOf(
            "current" to agreViewModel.pageCurrent.toString(),
            "size" to agreViewModel.pageSize.toString()
        )
        agreViewModel.refreshData(RequestEntity(headers, params))
    }// refreshDatas

    override fun getTitleMenu(): TitleMenuLayout? = titleLayout

    override fun init() {
        // Order matters: initView registers the refresh listener and observers before initDatas
        // calls autoRefresh.
        initMenu()
        initView()
        initDatas()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agre)
        init()
    }
}
