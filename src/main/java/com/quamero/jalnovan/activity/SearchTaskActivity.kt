/*
 * Searches the task plans posted by one publisher id and shows them in a paged, pull-to-refresh
 * list. The id comes from the launch extra or the search box; either one stores it in the view
 * model and calls `autoRefresh`. The refresh listener then runs `refreshDatas`, which resets
 * paging and asks for page 1. Scrolling down to the last item runs `autoLoadMore` and then
 * `loadMore`, which asks for the next page. Two `LiveData` observers receive the replies, append
 * the records to the view model's `mList` (the list the adapter shows) and end the matching
 * spinner.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.TaskListAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.UTaskPlan
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.model.TaskRecords
import com.quamero.jalnovan.ui.waybill.SearchTaskViewModel
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.MultipleStatusView
import com.quamero.jalnovan.view.TitleMenuLayout
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import org.jetbrains.anko.startActivity

class SearchTaskActivity : BaseActivity() {

    private val TAG = SearchTaskActivity::class.java.simpleName

    /**
     * Built lazily on first access; the view model keeps `id`, `token`, paging values and `mList`
     * for this activity.
     */
    private val taskViewMode: SearchTaskViewModel by lazy {
        ViewModelProviders.of(this).get(SearchTaskViewModel::class.java)
    }
    private var materialHeader: MaterialHeader? = null
    /**
     * Assigned in `initView`, so `init` must call `initView` before `initEvent`, which registers a
     * listener on it.
     */
    private lateinit var adapter: TaskListAdapter

    companion object {
        @JvmStatic
        fun startAction(activity: Activity, id: String) {
            // The extra key "id" is read back in `initView` to start a search at once.
            activity.startActivity<SearchTaskActivity>("id" to id)
        }
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById<TitleMenuLayout>(R.id.titleLayout)
    }

    override fun init() {
        initMenu()
        initView()
        initEvent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_task)
        init()
    }

    /**
     * Uses the same reverse slide as the title bar's back button.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
    }

    private fun initEvent() {
        adapter.setOnItemClickListener(object : OnItemClickListener {
            // The cast expects the adapter to hand over `UTaskPlan` items; the details tap opens
            // the detail screen for that plan's id.
            override fun <T> onDetialsClick(idx: Int, entity: T) {
                val utaskPlan = entity as UTaskPlan
                SearchTaskDetailActivity.startAction(
                    this@SearchTaskActivity,
                    utaskPlan.id.toString()
                )
            }

            // A tap on the row itself opens the waybill screen for the plan's id instead.
            override fun <T> onItemClick(idx: Int, entity: T) {
                val utaskPlan = entity as UTaskPlan
                AppointWaybillActivity.startAction(
                    this@SearchTaskActivity,
                    utaskPlan.id.toString()
                )
            }
        })

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            refreshDatas()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            loadMore()
        }
        findViewById<TextView>(R.id.tv_search_id).setOnClickListener {
            val input = findViewById<EditText>(R.id.editinputid)
            val taskId = input.text.toString()
            // Empty input only shows a toast; no request is made and the list is left as it is.
            if (taskId.isEmpty()) {
                showToast("请输入发布人ID")
                return@setOnClickListener
            }
            // The id is stored before `autoRefresh`, because `refreshDatas` reads it when building
            // the request.
            taskViewMode.id = taskId
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }

        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            // Holds whether the most recent scroll moved the content downward; `onScrolled` sets
            // it.
            var isSlidingToLast = false
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val manager = recyclerView.layoutManager as LinearLayoutManager?
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lastVisibleItem =
                        manager?.findLastCompletelyVisibleItemPosition()
                    val totalItemCount = manager?.itemCount
                    // Loads more only when scrolling has stopped, the last item is fully visible
                    // and the last move was downward. Example: with 20 items, the last visible
                    // index 19 equals 20 - 1, so it triggers; reaching the end by scrolling up
                    // does not.
                    if (lastVisibleItem != null && lastVisibleItem == totalItemCount?.minus(1) && isSlidingToLast) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                isSlidingToLast = dy > 0
            }
        })

        taskViewMode.refreshLiveData.observe(this, Observer<Result<ResponseEntity<TaskRecords>>> {
            LogUtil.d(TAG, it.toString())
            val entity = it.getOrNull()
            // A failed `Result` gives a null entity, and a nonzero code also counts as failure. A
            // toast appears only when an exception carries a message, so a nonzero code shows the
            // error view alone.
            if (entity == null || entity.code != 0) {

                findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showError()

                val msg = it.exceptionOrNull()?.message
                if (msg != null) {
                    showToast(msg)
                }
            } else {
                // `mList` was cleared in `refreshDatas`, so adding here holds just the first page.
                val records = entity.data.records
                if (records != null && records.isNotEmpty()) {
                    taskViewMode.mList.addAll(records)
                    adapter.setData(taskViewMode.mList)
                    findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showContent()
                } else {
                    findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showEmpty()
                }
            }
            // Runs on every outcome, so the refresh spinner always stops.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        })

        taskViewMode.loadMoreLiveDate.observe(this,
            Observer<Result<ResponseEntity<TaskRecords>>> {
                LogUtil.d(TAG, it.toString())
                val entity = it.getOrNull()
                if (entity == null || entity.code != 0) {
                    // Steps the page back so the next load asks for the same page again. Example:
                    // page 3 fails, the page drops to 2, and the next `loadMore` requests 3 again.
                    taskViewMode.pageCurrent--
                    findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showError()

                    val msg = it.exceptionOrNull()?.message
                    if (msg != null) {
                        showToast(msg)
                    }
                } else {
                    val records = entity.data.records
                    if (records != null && records.isNotEmpty()) {
                        // Appends to the rows already shown and hands the same list back to the
                        // adapter.
                        taskViewMode.mList.addAll(records)
                        adapter.setData(taskViewMode.mList)
                    } else {
                        showToast("没有更多数据！")
                    }
                }
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            })
    }

    private fun initMenu() {
        titleMenu("货源列表", false, object : TitleMenuLayout.OnMenuClickListener {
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
    }

    private fun initView() {

        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout.setRefreshFooter(ClassicsFooter(this))
        // The header comes from the layout. This styles its colours and turns on the wave effect.
        materialHeader = refreshLayout.refreshHeader as MaterialHeader
        materialHeader?.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
        materialHeader?.setColorSchemeResources(R.color.login_register_text_clolor)
        materialHeader?.setShowBezierWave(true)

        // The adapter is given the view model's own `mList`, so the observers and the adapter work
        // on one list.
        adapter = TaskListAdapter(this, taskViewMode.mList)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // The empty state shows until the first search returns.
        findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()

        // A missing extra becomes an empty string, and the screen then waits for manual input.
        val id = intent.getStringExtra("id") ?: ""
        if (id.isNotEmpty()) {
            findViewById<EditText>(R.id.editinputid).setText(id)
            taskViewMode.id = id
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }
    }

    private fun loadMore() {
        // The page is incremented before the parameters are built, so this request asks for the
        // next page.
        taskViewMode.pageCurrent++
        val header = mapOf("Authorization" to "bearer ${taskViewMode.token}")
        val param = mapOf(
            "publisherid" to taskViewMode.id,
            "publicType" to "1",
            "current" to taskViewMode.pageCurrent.toString(),
            "size" to taskViewMode.pageSize.toString()
        )
        // The reply arrives through `loadMoreLiveDate`, whose observer undoes this increment on
        // failure.
        taskViewMode.loadMoreData(RequestEntity(header, param))
    }

    private fun refreshDatas() {
        taskViewMode.pageCurrent = 1
        // The list is cleared and the adapter updated right away, so old rows disappear while page
        // 1 loads.
        taskViewMode.mList.clear()
        adapter.setData(taskViewMode.mList)
        val header = mapOf("Authorization" to "bearer ${taskViewMode.token}")
        val param = mapOf(
            "publisherid" to taskViewMode.id,
            "publicType" to "1",
            "current" to taskViewMode.pageCurrent.toString(),
            "size" to taskViewMode.pageSize.toString()
        )
        // The reply arrives through `refreshLiveData`.
        taskViewMode.refreshData(RequestEntity(header, param))
    }
}
