/*
 * Shows a paged list of integral rule entries loaded through IntegralRuleViewModel, with
 * pull-to-refresh, pull-up load-more and automatic load-more when a downward scroll reaches the
 * last row. The view model holds the token, page counters and the row list mList that both result
 * observers append to before passing it to the adapter. A refresh resets the page to 1 and clears
 * mList, while load-more raises the page before its request. The observers lower the page again on
 * an empty or failed page, so the next attempt asks for the same page.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.IntegralRuleAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.IntroduceRuleEntity
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.partybuild.IntegralRuleViewModel
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.MultipleStatusView
import com.quamero.jalnovan.view.TitleMenuLayout
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

import org.jetbrains.anko.startActivity

class PartyIntegralRuleActivity : BaseActivity() {

    private val TAG = PartyIntegralRuleActivity::class.java.simpleName

    /**
     * Lazily obtained, activity-scoped view model, so the token, page counters and mList belong to
     * it rather than to this activity.
     */
    private val ruleViewModel by lazy { ViewModelProviders.of(this).get(IntegralRuleViewModel::class.java) }

    private lateinit var adapter: IntegralRuleAdapter

    private var materialHeader: MaterialHeader? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_party_integral_rule)
        init()
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    /**
     * The order matters: initViews assigns the lateinit adapter and the refresh listeners that the
     * observers and initData's autoRefresh depend on.
     */
    override fun init() {
        initMenu()
        initViews()
        initEvent()
        initData()
    }

    private fun initData() {

        val token = ruleViewModel.token

        // With a null or empty token no request is sent and the screen stays in the empty state
        // set by initViews.
        if (token.isNullOrEmpty()) {
            showToast("token信息为空")
            return
        }

        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // autoRefresh plays the header animation and invokes the refresh listener, which runs
        // refreshDatas.
        refreshLayout.autoRefresh()

    }

    private fun initEvent() {

        // refreshDatas already cleared mList, so appending here leaves only the first page. A null
        // or empty record list shows the empty state instead.
        ruleViewModel.refreshLiveData.observe(this, {

            LogUtil.d(TAG, "$it")
            val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)

            it.onSuccess { result ->

                val dataRecords = result.data.records
                if (dataRecords.isNullOrEmpty()) {
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()
                } else {
                    ruleViewModel.mList.addAll(dataRecords)
                    adapter.setData(ruleViewModel.mList)
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
                }

            }.onFailure {

                findViewById<MultipleStatusView>(R.id.multipleStatusView).showError()
                it.message?.let { message -> showToast(message) }

            }

            // Called after both success and failure so the refresh header always stops.
            refreshLayout.finishRefresh()

        })

        // Load-more results are appended after the rows already in mList.
        ruleViewModel.loadMoreLiveData.observe(this, {

            LogUtil.d(TAG, "$it")

            val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)

            it.onSuccess { result ->

                val dataRecords = result.data.records
                // An empty page leaves the current rows in place, steps the page number back and
                // shows a toast.
                if (dataRecords.isNullOrEmpty()) {
                    // Undoes the increment made in loadMore: if page 3 comes back empty,
                    // pageCurrent returns to 2 and the next load-more asks for page 3 again.
                    ruleViewModel.pageCurrent--
                    showToast("没有更多数据")
                } else {
                    ruleViewModel.mList.addAll(dataRecords)
                    adapter.setData(ruleViewModel.mList)
                }

            }.onFailure {

                // A failed load-more switches the whole view to the error state only when no rows
                // are loaded.
                ruleViewModel.pageCurrent--
                if (ruleViewModel.mList.isEmpty()) {
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showError()
                }
                it.message?.let { message -> showToast(message) }

            }

            // Called on every outcome so the footer leaves its loading state.
            refreshLayout.finishLoadMore()

        })

    }

    private fun initMenu() {
        titleMenu("积分规则", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                finish()
                // Plays the reverse of the slide used by startAction when leaving.
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {

            }
        })
    }

    private fun initViews() {

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).run {
            setRefreshFooter(ClassicsFooter(this@PartyIntegralRuleActivity))
        }

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).run {
            // The header configured for the layout is cast to MaterialHeader so its colours and
            // bezier wave can be set.
            materialHeader = (refreshHeader as MaterialHeader)
            materialHeader?.let {
                it.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
                it.setColorSchemeResources(R.color.red_color)
                it.setShowBezierWave(true)
            }
        }

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).run {

            setOnRefreshListener {
                refreshDatas()
            }

            setOnLoadMoreListener {
                loadMore()
            }

        }

        findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(this@PartyIntegralRuleActivity)
            // also() stores the same adapter instance in the activity field, which the observers
            // and the click listener use.
            adapter = IntegralRuleAdapter(ruleViewModel.mList).also {
                this@PartyIntegralRuleActivity.adapter = it
            }
            addOnScrollListener(object : RecyclerView.OnScrollListener() {

                // Remembers whether the most recent scroll moved toward the end of the list.
                var isSlidingToLast = false

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val manager: LinearLayoutManager? =
                            recyclerView.layoutManager as LinearLayoutManager?
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val lastVisibleItem: Int? = manager?.findLastCompletelyVisibleItemPosition()
                        val totalItemCount: Int? = manager?.itemCount
                        if (lastVisibleItem != null && totalItemCount != null) {
                            // Loads more only when scrolling has stopped, the last row is fully
                            // visible and the last movement was downward. With 10 rows, the last
                            // fully visible index is 9, which equals 10 - 1, so the load-more is
                            // triggered.
                            if (lastVisibleItem == totalItemCount - 1 && isSlidingToLast) {
                                findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
                            }
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // A positive dy means the content moved toward later rows, and any upward or
                    // zero movement clears the flag.
                    isSlidingToLast = dy > 0
                }

            })
        }

        // Initial state until the first refresh result arrives.
        findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()

        adapter.setOnListItemClickListener(object : OnItemClickListener {
            override fun <T> onItemClick(idx: Int, entity: T) {
                // Only IntroduceRuleEntity items open the detail screen, passing their id.
                if (entity is IntroduceRuleEntity) {
                    IntegralRuleDetaisActivity.startAction(
                        this@PartyIntegralRuleActivity,
                        entity.id
                    )
                }
            }
        })

    }


    private fun loadMore() {
        // The page is raised before the request, and the load-more observer lowers it again on an
        // empty page or a failure.
        ruleViewModel.pageCurrent++
        val headerMap = mapOf("Authorization" to "bearer ${ruleViewModel.token}")
        val requestMap = mutableMapOf(
            "current" to ruleViewModel.pageCurrent.toString(),
            "size" to ruleViewModel.pageSize.toString(),
            "state" to "1"
        )
        ruleViewModel.loadMoreData(RequestEntity(headerMap, requestMap))

    }

    private fun refreshDatas() {

        // Restarting at page 1 with an empty list makes a refresh replace the rows instead of
        // appending to them.
        ruleViewModel.pageCurrent = 1
        ruleViewModel.mList.clear()
        // The adapter gets the cleared list right away, so old rows disappear while the request is
        // pending.
        adapter.setData(ruleViewModel.mList)

        val headerMap = mapOf("Authorization" to "bearer ${ruleViewModel.token}")
        val requestMap = mutableMapOf(
            "current" to ruleViewModel.pageCurrent.toString(),
            "size" to ruleViewModel.pageSize.toString(),
            "state" to "1"
        )
        ruleViewModel.refreshData(RequestEntity(headerMap, requestMap))

    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<PartyIntegralRuleActivity>()
            activity.overridePendingTransition(
                R.anim.slide_from_right,
                R.anim.slide_to_left
            )
        }
    }

}
