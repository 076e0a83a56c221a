/*
 * Shows a paged list of entries loaded through CompanyIntroduceViewModel, with pull-to-refresh and
 * load-more handled by a SmartRefreshLayout. The ViewModel owns the shared state: the token, the
 * page counter and the accumulated list mList, which the adapter also receives. Calls run in a
 * fixed order: init sets up the menu, the views, the listeners, and then the data. A refresh or
 * load-more gesture builds a request from the current page, and the matching LiveData observer
 * appends the returned records to mList. The observer then hands mList back to the adapter and
 * updates the status view.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.CompanyIntroduceAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.CompanyIntroduceEntity
import com.quamero.jalnovan.logic.model.CompanyIntroduceList
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.ui.partybuild.CompanyIntroduceViewModel
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.MultipleStatusView
import com.quamero.jalnovan.view.TextBubbleAttachPopup
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.XPopup
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import org.jetbrains.anko.startActivity

class CompanyIntroduceActivity : BaseActivity() {
    /**
     * Log tag used by both LiveData observers.
     */
    private val TAG = CompanyIntroduceActivity::class.java.simpleName


    //公司介绍列表
    private val introduceViewModel: CompanyIntroduceViewModel by lazy {
        // The ViewModel comes from ViewModelProviders, so it is scoped to this activity and keeps
        // mList and pageCurrent across configuration changes.
        ViewModelProviders.of(this).get(CompanyIntroduceViewModel::class.java)
    }


    /**
     * Set in initView by casting the layout's refresh header, so that header must be a
     * MaterialHeader.
     */
    private var materialHeader: MaterialHeader? = null
    /**
     * Assigned in initView; initEvent and refreshDatas use it, so initView must run before either.
     */
    private lateinit var adapter: CompanyIntroduceAdapter


    /**
     * Without a non-empty token no request is made and the list stays in the empty state set by
     * initView.
     */
    private fun initData() {
        val token: String? = introduceViewModel.token

        if(token == null || token.isEmpty()){
            showToast("token信息为空")
            return
        }
        // autoRefresh fires the OnRefreshListener registered in initView, which runs refreshDatas
        // for the first page.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    private fun initEvent() {

        // Triggers load-more when a downward scroll comes to rest with the final item fully
        // visible, in addition to the layout's own footer.
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            var firstVisibleItem: Int = 0
            var lastVisibleItem: Int = 0
            // Records the direction of the latest scroll step, so a scroll back up at the bottom
            // does not trigger a load.
            var isSlidingToLast: Boolean = false
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?

                //滑动的状态 newState:0 静止，1 拖动，2 惯性滑动
                if (newState == RecyclerView.SCROLL_STATE_IDLE) { // 静止

                    val endPosition = layoutManager?.findLastCompletelyVisibleItemPosition()
                    val itemCount = layoutManager?.itemCount

                    if (itemCount != null) {
                        // For example, with itemCount 10 a load starts only when endPosition is 9
                        // and the last dy was positive.
                        if (endPosition != null && endPosition == itemCount - 1 && isSlidingToLast) {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
                        }
                    }

                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                //dx, dy 为手指移动的 x, y 轴偏移量，向下滑动则dy>0
                isSlidingToLast = dy > 0

            }
        })

        // Only CompanyIntroduceEntity items open the detail screen, using their id.
        adapter.setOnListItemClickListener(object : OnItemClickListener {
            override fun <T> onItemClick(idx: Int, entity: T) {
                if (entity is CompanyIntroduceEntity) {
                    CompanyIntroduceDetaisActivity.startAction(this@CompanyIntroduceActivity, entity.id)
                }
            }

        })


        // Handles the first page. refreshDatas has already cleared mList, so appending here
        // rebuilds the list from scratch.
        introduceViewModel.refreshLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val introduceList: ResponseEntity<CompanyIntroduceList>? = result.getOrNull()
            // A code of 0 marks success. Any other code, or a failed Result, falls into the error
            // branch.
            if (introduceList != null && introduceList.code == 0) {
                val companyIntroduceEntities = introduceList.data.records
                if (companyIntroduceEntities == null || companyIntroduceEntities.isEmpty()) {
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()
                } else {
                    introduceViewModel.mList.addAll(companyIntroduceEntities)
                    adapter.setData(introduceViewModel.mList)
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
                }

            } else {
                findViewById<MultipleStatusView>(R.id.multipleStatusView).showError()
                // A toast appears only when the Result holds an exception with a message. A
                // nonzero code alone just shows the error view.
                result.onFailure {
                    it.message?.let { it1 -> showToast(it1) }
                }
            }
            // Always called, so the refresh header stops spinning on success, empty and error
            // alike.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        })



        // Handles later pages. It appends to the list already shown instead of replacing it.
        introduceViewModel.loadMoreLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val introduceList: ResponseEntity<CompanyIntroduceList>? = result.getOrNull()
            if (introduceList != null && introduceList.code == 0) {
                val companyIntroduceEntities = introduceList.data.records
                if (companyIntroduceEntities == null || companyIntroduceEntities.isEmpty()) {
                    showToast("没有更多数据")
                } else {
                    introduceViewModel.mList.addAll(companyIntroduceEntities)
                    adapter.setData(introduceViewModel.mList)
                }
            } else {
                // Undoes the increment from loadMore, so the next attempt asks for the same page.
                // For example, page 2 becomes 3, the request fails, it drops back to 2, and the
                // retry asks for 3 again.
                introduceViewModel.pageCurrent--
                if (introduceViewModel.mList.isEmpty()) {
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showError()
                }
                result.onFailure {
                    it.message?.let { it1 -> showToast(it1) }
                }
            }
            // Ends the footer's loading state whatever the outcome.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()

        })
    }

    private fun initMenu() {
        titleMenu(
            R.mipmap.icon_menu_white_back,
            "云动态",
            R.mipmap.icon_cloud_party_rule,
            false,
            object : TitleMenuLayout.OnMenuClickListener {
                // The exit animations mirror the entry ones in startAction.
                override fun onBackClick() {
                    finish()
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
                }

                override fun onRightMenuClick() {
                    showTipsView()
                }

            }
        )
    }

    private fun initView() {
        with(findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
            setRefreshFooter(ClassicsFooter(this@CompanyIntroduceActivity))
        }

        // The header comes from the layout, not from code, so only its appearance is configured
        // here.
        materialHeader =
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).refreshHeader as MaterialHeader
        materialHeader?.run {
            setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
            setColorSchemeResources(R.color.red_color)
            setShowBezierWave(true)
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshDatas()
            }

        })
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadMore()
            }

        })

        with(findViewById<RecyclerView>(R.id.recyclerView)) {
            layoutManager = LinearLayoutManager(this@CompanyIntroduceActivity)
        }

        // The adapter starts out with the ViewModel's own mList.
        this.adapter = CompanyIntroduceAdapter(this, introduceViewModel.mList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = this.adapter
        // Shows the empty state until the first response arrives.
        findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()
    }

    private fun loadMore() {
        // The counter moves forward before the request. The loadMore observer moves it back on
        // failure.
        introduceViewModel.pageCurrent++
        val head = mapOf("Authorization" to "bearer " + introduceViewModel.token)
        val params = mapOf(
            "current" to introduceViewModel.pageCurrent.toString(),
            "size" to introduceViewModel.pageSize.toString(),
            "status" to "1"
        )
        introduceViewModel.loadMoreData(RequestEntity(head, params))
    }

    /**
     * Resets paging to page 1 and empties mList.
     */
    private fun refreshDatas() {
        introduceViewModel.pageCurrent = 1
        introduceViewModel.mList.clear()

        // Pushes the empty list to the adapter so old rows disappear while the request is in
        // flight.
        adapter.setData(introduceViewModel.mList)
        val head = mapOf("Authorization" to "bearer " + introduceViewModel.token)
        val params = mapOf(
            "current" to introduceViewModel.pageCurrent.toString(),
            "size" to introduceViewModel.pageSize.toString(),
            "status" to "1"
        )
        introduceViewModel.refreshData(RequestEntity(head, params))
    }

    private fun showTipsView() {

        // The tip text comes from a string resource and is shown in a bubble popup.
        val tips: String = resources.getString(R.string.cloud_party_ydt_text)
        var attachPopup = TextBubbleAttachPopup(
            this,
            tips
        )
        XPopup.Builder(this)
            .atView(this@CompanyIntroduceActivity.findViewById(R.id.v_hide))  // 依附于所点击的View，内部会自动判断在上方或者下方显示
            .hasShadowBg(false) // 去掉半透明背景
            .asCustom(attachPopup)
            .show()
    }

    /**
     * Gives the base class the title bar from this layout.
     */
    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById<TitleMenuLayout>(R.id.titleLayout)
    }

    override fun init() {
        initMenu()
        initView()
        initEvent()
        initData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init, because every step looks its views up with
        // findViewById.
        setContentView(R.layout.activity_company_introduce)
        init()
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<CompanyIntroduceActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }
}
