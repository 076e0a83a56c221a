/*
 * Shows a paged list of help documents, fetched through HelperViewModel into a RecyclerView
 * wrapped in a SmartRefreshLayout. onCreate sets the layout and then calls init, which sets up the
 * title menu, then the views, listeners and observers, and finally starts a refresh if a token
 * exists. Pull-to-refresh resets pageCurrent to 1 and clears the shared mList before requesting.
 * Load-more increments pageCurrent first and rolls it back when the response is not a success.
 * Both responses arrive through LiveData observers that append records to mList, hand it to the
 * adapter and stop the matching refresh or load-more animation.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.HelperListAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.HelperDocEntity
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.helper.HelperViewModel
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

/**
 * @description: 帮助文档列表页面
 */
class HelperListActivity : BaseActivity() {
    private val TAG = HelperListActivity::class.java.simpleName
    /**
     * Created lazily on first use; being scoped to this activity through ViewModelProviders, mList
     * and pageCurrent persist across configuration changes.
     */
    private val helperViewModel: HelperViewModel by lazy {
        ViewModelProviders.of(this).get(HelperViewModel::class.java)
    }
    private var materialHeader: MaterialHeader? = null
    /**
     * Held so the observers and refreshDatas can push mList into the list; assigned inside
     * initView.
     */
    private var adapter: HelperListAdapter? = null
    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    private fun initMenu() {
        titleMenu("帮助文档", false,
            object : TitleMenuLayout.OnMenuClickListener {
                override fun onBackClick() {
                    finish()
                    // Plays the reverse of the slide pair used in startAction.
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
                }

                override fun onRightMenuClick() {

                }

            })
    }

    private fun initView() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).run {
            refreshFooter = ClassicsFooter(this@HelperListActivity)
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).run {
            // The cast requires the layout's refresh header to be a MaterialHeader, otherwise it
            // throws when the screen opens.
            materialHeader = refreshHeader as MaterialHeader
            materialHeader?.run {
                setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
                setColorSchemeResources(R.color.login_register_text_clolor)
                setShowBezierWave(true)
            }
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).run {
            setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    refreshDatas()
                }

            })
            setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(it: RefreshLayout) {
                    loadMore()
                }

            })
        }
        findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(this@HelperListActivity)
            adapter = HelperListAdapter(
                this@HelperListActivity,
                helperViewModel.mList
            ).also {
                // Inside this run block the bare name adapter is RecyclerView.adapter, so the
                // activity field has to be reached through the qualified this.
                this@HelperListActivity.adapter = it
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).run {
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Remembers whether the last scroll moved downward, so reaching the bottom by an
                // upward fling or by layout alone does not trigger paging.
                private var isSlidingToLast = false
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager?
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val lastVisibleItem =
                            linearLayoutManager?.findLastCompletelyVisibleItemPosition()
                        val totalItemCount = linearLayoutManager?.itemCount
                        // Example: with 20 items, the scroll settles with position 19 fully
                        // visible after a downward drag, so autoLoadMore fires and
                        // SmartRefreshLayout calls loadMore.
                        if (totalItemCount != null && lastVisibleItem == totalItemCount - 1 && isSlidingToLast) {
                            //加载更多
                            this@HelperListActivity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    isSlidingToLast = dy > 0
                }
            })
        }
        adapter?.setOnListItemClickListener(object : OnItemClickListener {
            override fun <T> onItemClick(idx: Int, entity: T) {
                if (entity is HelperDocEntity) {
                    entity.url?.let {
                        // The detail address is a fixed prefix plus the entity's url; items whose
                        // url is null do nothing when tapped.
                        val detailUrl = "https://helpdocs.example/" + it
                        HelperDetailsActivity.startAction(this@HelperListActivity, detailUrl)
                    }
                }
            }

        })

        helperViewModel.refreshLiveData.observe(this, Observer {
            LogUtil.d(TAG, it.toString())
            // Only a response code of 0 counts as success; a failed Result yields a null code and
            // takes the error branch. A successful but empty first page shows the empty state.
            if (it.getOrNull()?.code == 0) {
                val list = it.getOrNull()?.data?.records
                if (!list.isNullOrEmpty()) {
                    helperViewModel.mList.addAll(list)
                    adapter?.setData(helperViewModel.mList)
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
                }else{
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()
                }
            } else {
                findViewById<MultipleStatusView>(R.id.multipleStatusView).showError()
                it.exceptionOrNull()?.message?.let {error->
                    showToast(error)
                }
            }
            // Runs on every outcome so the header stops spinning even after an error.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        })
        helperViewModel.loadMoreLiveData.observe(this, Observer {
            LogUtil.d(TAG, it.toString())
            if (it.getOrNull()?.code == 0) {
                val list = it.getOrNull()?.data?.records
                if (!list.isNullOrEmpty()) {
                    helperViewModel.mList.addAll(list)
                    adapter?.setData(helperViewModel.mList)
                } else {
                    showToast("没有更多数据")
                }
            } else {
                // Undoes the increment made in loadMore, so the next attempt asks for the same
                // page again: a failed page 2 resets pageCurrent to 1, and the following load-more
                // requests page 2.
                helperViewModel.pageCurrent -= 1
                it.exceptionOrNull()?.message?.let { error ->
                    showToast(error)
                }
            }
            // Stops the footer animation on every outcome, including errors and an empty page.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        })
    }

    /**
     * Clears mList and updates the adapter before the request, so the refresh observer's addAll
     * starts from an empty list and stale rows disappear at once.
     */
    private fun refreshDatas() {
        helperViewModel.pageCurrent = 1
        helperViewModel.mList.clear()
        adapter?.setData(helperViewModel.mList)
        val header = mapOf(
            Pair(
                "Authorization",
                "bearer ${helperViewModel.token}"
            )
        )
        // docType is fixed at "0"; paging is sent as current and size strings taken from the
        // ViewModel.
        val params = mapOf(
            Pair("docType", "0"),
            Pair("current", "${helperViewModel.pageCurrent}"),
            Pair("size", "${helperViewModel.pageSize}")
        )
        helperViewModel.refreshData(RequestEntity(header, params))
    }

    private fun loadMore() {
        // Incremented before the request; the load-more observer rolls it back if the result is
        // not a success.
        helperViewModel.pageCurrent += 1
        val header = mapOf(
            Pair(
                "Authorization",
                "bearer ${helperViewModel.token}"
            )
        )
        val params = mapOf(
            Pair("docType", "0"),
            Pair("current", "${helperViewModel.pageCurrent}"),
            Pair("size", "${helperViewModel.pageSize}")
        )
        helperViewModel.loadMoreData(RequestEntity(header, params))
    }

    private fun initData() {
        // A null token counts as empty; in that case no request is made and the list stays blank
        // apart from the toast.
        val token = helperViewModel.token ?: ""
        if (token.isEmpty()) {
            showToast("用户信息为空，请重新登陆！")
        } else {
            // autoRefresh fires the onRefresh listener registered in initView, which calls
            // refreshDatas.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }
    }

    /**
     * initView has to run before initData, because the refresh triggered there depends on the
     * listeners and observers it registers.
     */
    override fun init() {
        initMenu()
        initView()
        initData()
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            // Opens the screen with a right-to-left slide, which onBackClick reverses.
            activity.startActivity<HelperListActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before init, since every findViewById in init relies on this layout being set.
        setContentView(R.layout.activity_helper_list)
        init()
    }
}
