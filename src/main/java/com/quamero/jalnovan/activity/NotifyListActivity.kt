/*
 * Shows a paged list of notices with pull-to-refresh and load-more, and opens a target screen when
 * a notice is tapped. The refresh and load-more listeners build a request from the view model's
 * token and page fields and hand it to the view model. Two LiveData observers then append the
 * returned records to the view model's shared list and redraw the adapter. The view model
 * therefore owns the list and the page counter, while this activity only mutates them. Tapping an
 * item routes on its pushType to a tips screen, a named activity or a web page.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.NotifyListAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.AppCommonPushRes
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.waybill.AppNotifyViewModel
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.MultipleStatusView
import com.quamero.jalnovan.view.TitleMenuLayout
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import kotlin.jvm.JvmStatic
import org.jetbrains.anko.startActivity

class NotifyListActivity : BaseActivity() {
    private val TAG = NotifyListActivity::class.java.simpleName

    /**
     * Created on first access, which happens inside initView, and scoped to this activity. It
     * holds mList, pageCurrent, pageSize, token and both LiveData streams.
     */
    private val notifyViewModel: AppNotifyViewModel by lazy {
        ViewModelProviders.of(this).get(AppNotifyViewModel::class.java)
    }

    private var materialHeader: MaterialHeader? = null
    /**
     * Assigned in initView before any listener is attached. refreshDatas uses it, so a refresh
     * must not fire before initView has run.
     */
    private lateinit var adapter: NotifyListAdapter

    override fun getTitleMenu(): TitleMenuLayout? = findViewById(R.id.titleLayout)

    override fun init() {
        initMenu()
        initView()
    }

    private fun initMenu() {
        // The right menu does nothing. Back closes the screen with the reverse of the slide used
        // when it was opened.
        titleMenu("公告通知", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onRightMenuClick() {

            }

            override fun onBackClick() {
                this@NotifyListActivity.finish()
                overridePendingTransition(
                    R.anim.slide_from_left,
                    R.anim.slide_to_right
                )
            }

        })
    }

    private fun initView() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setRefreshFooter(ClassicsFooter(this))

        val header =
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).refreshHeader
        // Throws ClassCastException if the layout's refresh header is not a MaterialHeader.
        materialHeader = header as MaterialHeader
        materialHeader!!.apply {
            //设置公用的背景颜色
            setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
            //设置主题颜色
            setColorSchemeResources(R.color.login_register_text_clolor)
            //显示贝塞尔动画
            setShowBezierWave(true)
        }

        // The adapter receives the view model's own list, and later setData calls pass that same
        // list back after it has been mutated.
        adapter = NotifyListAdapter(this, notifyViewModel.mList)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@NotifyListActivity)
            setHasFixedSize(true)
            adapter = this@NotifyListActivity.adapter
        }
        // The empty state stays visible until the first refresh result arrives.
        findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            refreshDatas()
        }

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            loadMore()
        }

        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            // Holds the direction of the latest scroll callback: true when dy was positive,
            // meaning the content moved toward its end.
            var isSlidingToLast = false
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lastVisibleItem = layoutManager?.findLastCompletelyVisibleItemPosition()
                    val totalItemCount = layoutManager?.itemCount
                    if (lastVisibleItem != null) {
                        // For example, with 20 items, load-more fires only when item 19 (20 - 1)
                        // is fully visible, scrolling has stopped and the last movement was
                        // downward. autoLoadMore then invokes the load-more listener, which calls
                        // loadMore.
                        if (lastVisibleItem == totalItemCount?.minus(1) && isSlidingToLast) {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                isSlidingToLast = dy > 0
            }
        })

        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun <T> onItemClick(idx: Int, entity: T) {
                // The cast assumes the adapter always passes an AppCommonPushRes and throws
                // otherwise.
                val res = entity as AppCommonPushRes
                checkJumpTarget(res)
            }
        })

        notifyViewModel.refreshLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val responseData = result.getOrNull()
            // Only code 0 counts as success. A failed Result, a null body or any other code all
            // fall into the error branch.
            if ((responseData != null) && (responseData.code == 0)) {
                val recordData = responseData.data.records
                if (recordData != null && recordData.isNotEmpty()) {
                    // Records are appended, not replaced; this depends on refreshDatas having
                    // cleared mList before the request.
                    notifyViewModel.mList.addAll(recordData)
                    adapter.setData(notifyViewModel.mList)
                    findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showContent()

                } else {
                    findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showEmpty()
                }
            } else {
                findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showError()
                result.exceptionOrNull()?.message?.let {
                    it.showToast()
                }
            }
            // Called on every branch so the refresh header always stops spinning.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        })


        notifyViewModel.loadMoreLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val responseData = result.getOrNull()
            if ((responseData != null) && (responseData.code == 0)) {
                val recordData = responseData.data.records
                if (recordData != null && recordData.isNotEmpty()) {
                    notifyViewModel.mList.addAll(recordData)
                    adapter.setData(notifyViewModel.mList)
                } else {
                    "没有更多数据！".showToast()
                }
            } else {
                // Undoes the increment made in loadMore so the same page is asked for again. For
                // example, if page 3 fails, the counter returns to 2 and the next attempt requests
                // 3 again.
                notifyViewModel.pageCurrent--
                if (notifyViewModel.mList.isEmpty()) {
                    findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showError()
                }
                result.exceptionOrNull()?.message?.let {
                    it.showToast()
                }
            }
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        })


        // Runs the refresh listener programmatically, so the first page is loaded through
        // refreshDatas once both observers are registered.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()

    }

    private fun refreshDatas() {
        // Resets to page 1 and clears the shared list before the request. Calling setData right
        // away empties the screen while the new data loads.
        notifyViewModel.pageCurrent = 1
        notifyViewModel.mList.clear()
        adapter.setData(notifyViewModel.mList)

        // The token is sent as a bearer Authorization header. Paging goes as string options
        // "current" and "size".
        val headers = mapOf(
            "Authorization" to "bearer ${notifyViewModel.token}"
        )
        val options = mapOf(
            "current" to notifyViewModel.pageCurrent.toString(),
            "size" to notifyViewModel.pageSize.toString()
        )
        val request = RequestEntity(headers, options)
        notifyViewModel.refreshData(request)

    }

    private fun loadMore() {
        // The counter is increased before the request is built, so after a refresh on page 1 the
        // first load-more asks for page 2.
        notifyViewModel.pageCurrent++
        val headers = mapOf(
            "Authorization" to "bearer ${notifyViewModel.token}"
        )
        val options = mapOf(
            "current" to notifyViewModel.pageCurrent.toString(),
            "size" to notifyViewModel.pageSize.toString()
        )
        val request = RequestEntity(headers, options)
        notifyViewModel.loadMoreData(request)

    }

    private fun checkJumpTarget(res: AppCommonPushRes) {
        // Type 1 shows pushContent in TopTipsActivity. Type 2 opens an activity in this package by
        // its simple class name. Type 3 opens CommonWebActivity with title and url extras. Any
        // other type is ignored.
        when (res.pushType) {
            1 -> TopTipsActivity.startAction(this, res.pushContent)
            2 -> {
                if (!res.targetActivity.isNullOrEmpty()) {
                    val targetActivity: String = res.targetActivity
                    // An unknown class name ends the method quietly, with no navigation and no
                    // message.
                    val targetClass = try {
                        Class.forName("com.quamero.jalnovan.activity.$targetActivity")
                    } catch (e: ClassNotFoundException) {
                        return
                    }
                    startTargetView(Intent(this, targetClass))
                }
            }

            3 -> {
                if (!res.targetUrl.isNullOrEmpty()) {
                    val targetClass = Class.forName("com.quamero.jalnovan.activity.CommonWebActivity")
                    val intent = Intent(this, targetClass).apply {
                        putExtra("title", res.pushTitle)
                        putExtra("url", res.targetUrl)
                    }
                    startTargetView(intent)
                }
            }

            else -> {

            }
        }
    }

    private fun startTargetView(intent: Intent) {
        // If no activity resolves the intent, nothing starts and no transition is played.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
            overridePendingTransition(
                R.anim.slide_from_right,
                R.anim.slide_to_left
            )

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_notify_main)
        // init must run after setContentView because every findViewById in it needs the inflated
        // layout.
        init()
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            // Opens this screen with no extras and plays the slide-in transition that the back
            // button reverses.
            activity.startActivity<NotifyListActivity>()
            activity.overridePendingTransition(
                R.anim.slide_from_right,
                R.anim.slide_to_left
            )
        }
    }
}
