/*
 * Shows a paged, pull-to-refresh list of point change records, filtered by a change type picked
 * from a popup. init wires the title menu, views and observers, then starts an automatic refresh
 * when a token is present. Refresh and load-more build a RequestEntity with a bearer header and
 * current/size/changeType params and pass it to the view model. Observers on its two LiveData
 * streams append records to the view model's shared mList, push that list to the adapter and
 * switch the status view. pageCurrent lives in the view model: load-more raises it before
 * requesting and the load-more observer lowers it again on failure.
 */
package com.quamero.jalnovan.activity

import android.annotation.SuppressLint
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
import com.quamero.jalnovan.adapter.IntegralRecordAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.partybuild.IntegralRrcordViewModel
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.CustomSelectTypeView
import com.quamero.jalnovan.view.MultipleStatusView
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.XPopup
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import org.jetbrains.anko.startActivity

class PartyIntegralRrcordActivity : BaseActivity() {
    private val TAG = PartyIntegralRrcordActivity::class.java.simpleName
    /**
     * Scoped to this activity, so mList, pageCurrent, pageSize and changeType outlive
     * configuration changes.
     */
    private val integralRrcordViewModel: IntegralRrcordViewModel by lazy {
        ViewModelProviders.of(this)[IntegralRrcordViewModel::class.java]
    }
    /**
     * Assigned in initViews, which init runs before initEvent registers the observers that use it.
     */
    private lateinit var adapter: IntegralRecordAdapter
    private var materialHeader: MaterialHeader? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_party_integral_record);
        init()
    }

    override fun getTitleMenu(): TitleMenuLayout? = findViewById(R.id.titleLayout)

    /**
     * Order matters: initViews creates the adapter and refresh listeners before initEvent's
     * observers can fire, and initData's autoRefresh relies on the refresh listener already being
     * set.
     */
    override fun init() {
        initMenu()
        initViews()
        initEvent()
        initData()
    }

    /**
     * Without a token no request is sent and the status view keeps the empty state set in
     * initViews; autoRefresh triggers the refresh listener, which calls refreshDatas.
     */
    private fun initData() {
        val token = integralRrcordViewModel.getToken()
        if (token.isNullOrEmpty()) {
            "token信息为空".showToast()
        } else {
            val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout);
            refreshLayout.autoRefresh()
        }
    }

    private fun initEvent() {
        // A null or empty record list shows the empty state, records show content, and a failed
        // result shows the error state and toasts the exception message if it has one;
        // finishRefresh closes the header at the end of every callback.
        integralRrcordViewModel.refreshLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val responseEntity = result.getOrNull()
            if (responseEntity != null) {
                val mList = responseEntity.data.records
                if (mList.isNullOrEmpty()) {
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()
                } else {
                    // refreshDatas cleared mList before the request, so after this addAll the list
                    // holds only the first page.
                    integralRrcordViewModel.mList.addAll(mList)
                    adapter.setData(integralRrcordViewModel.mList)
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
                }
            } else {
                findViewById<MultipleStatusView>(R.id.multipleStatusView).showError()
                val throwable = result.exceptionOrNull()
                throwable?.message?.let { it.showToast() }
            }
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()

        })
        // An empty page only toasts that there is no more data. On failure the error state is
        // shown only when no rows are on screen.
        integralRrcordViewModel.loadMoreLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG,result.toString())
            val responseEntity = result.getOrNull()
            if (responseEntity != null) {
                val mList = responseEntity.data.records
                if (mList.isNullOrEmpty()) {
                    "没有更多数据".showToast()
                } else {
                    integralRrcordViewModel.mList.addAll(mList)
                    adapter.setData(integralRrcordViewModel.mList)
                }
            } else {
                if (integralRrcordViewModel.mList.isEmpty()) {
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showError()
                }
                val throwable = result.exceptionOrNull()
                throwable?.message?.let { it.showToast() }
                // Undoes the increment made in loadMore, so the next attempt asks for the same
                // page again. For example, if page 2 fails, pageCurrent returns to 1 and the next
                // load-more requests 2.
                integralRrcordViewModel.pageCurrent -= 1
            }
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()

        })

        // Both the arrow and the label open the type picker, anchored at whichever view was
        // tapped.
        findViewById<ImageView>(R.id.img_down).setOnClickListener { v ->
            showSelectView(v)
        }
        findViewById<TextView>(R.id.tv_type).setOnClickListener {v->
            showSelectView(v)
        }
    }

    private fun initMenu() {
        titleMenu("积分记录", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                // The exit animation reverses the slide used by startAction.
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {}
        })
    }

    private fun initViews() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshFooter(ClassicsFooter(this))
        // The cast with as throws ClassCastException if the layout's refresh header is not a
        // MaterialHeader.
        materialHeader = findViewById<SmartRefreshLayout>(R.id.refreshLayout).refreshHeader as MaterialHeader
        materialHeader?.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
        materialHeader?.setColorSchemeResources(R.color.red_color)
        materialHeader?.setShowBezierWave(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            refreshDatas()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            loadMore()
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = IntegralRecordAdapter(this, integralRrcordViewModel.mList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Starts load-more when scrolling stops with the last item fully visible and the latest
        // scroll was downward.
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Set by onScrolled from the sign of dy, so it reflects only the most recent scroll
            // step.
            var isSlidingToLast = false
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val manager = recyclerView.layoutManager as LinearLayoutManager?
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的itemPosition
                    val lastVisibleItem = manager?.findLastCompletelyVisibleItemPosition()
                    // With 20 items, a last fully visible position of 19 equals 20 - 1, so
                    // autoLoadMore runs if the last scroll moved down.
                    val totalItemCount = manager?.itemCount

                    // 判断是否滚动到底部并且是向下滚动
                    if (totalItemCount != null && lastVisibleItem == totalItemCount - 1 && isSlidingToLast) {
                        //加载更多功能的代码
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                isSlidingToLast = dy > 0
            }
        })
        // Initial state until the first refresh result arrives.
        findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()
    }

    private fun loadMore() {
        // Raised before building params so the request asks for the next page.
        integralRrcordViewModel.pageCurrent += 1;
        val headerMap = mapOf(
            "Authorization" to "bearer ${integralRrcordViewModel.getToken()}"
        )
        val params = mutableMapOf(
            "current" to integralRrcordViewModel.pageCurrent.toString(),
            "size" to integralRrcordViewModel.pageSize.toString()

        )
        // A changeType of 0 sends no filter parameter, so the request carries only current and
        // size.
        if (integralRrcordViewModel.changeType != 0) {
            params.put("changeType", integralRrcordViewModel.changeType.toString())
        }
        val requestEntity: RequestEntity =
            RequestEntity(headerMap, params)
        integralRrcordViewModel.loadMoreData(requestEntity)
    }

    /**
     * Resets to page 1 and clears the shared list, then hands it to the adapter right away so old
     * rows disappear while the request is in flight.
     */
    private fun refreshDatas() {
        integralRrcordViewModel.pageCurrent = 1;
        integralRrcordViewModel.mList.clear()
        adapter.setData(integralRrcordViewModel.mList)

        val headerMap = mapOf(
            "Authorization" to "bearer ${integralRrcordViewModel.getToken()}"
        )
        val params = mutableMapOf(
            "current" to integralRrcordViewModel.pageCurrent.toString(),
            "size" to integralRrcordViewModel.pageSize.toString()
        )
        if (integralRrcordViewModel.changeType != 0) {
            params.put("changeType", integralRrcordViewModel.changeType.toString())
        }
        val requestEntity: RequestEntity =
            RequestEntity(headerMap, params)
        integralRrcordViewModel.refreshData(requestEntity)
    }

    /**
     * A new CustomSelectTypeView is built on each call and the popup is destroyed on dismiss;
     * choosing a type updates the label, stores the type in the view model and reloads from page
     * 1.
     */
    private fun showSelectView(v:View) {
        val view = CustomSelectTypeView(this);
        view.listener = object : CustomSelectTypeView.onComplateListener {
            @SuppressLint("SetTextI18n")
            override fun onComplate(type: Int, text: String) {
                findViewById<TextView>(R.id.tv_type).text = text
                integralRrcordViewModel.changeType = type
                refreshDatas()
            }
        }
        // dismissOnBackPressed(false) means the back key does not close the popup.
        XPopup.Builder(this).atView(v).dismissOnBackPressed(false).isViewMode(true)
            .isDarkTheme(false).isDestroyOnDismiss(true).asCustom(view).show()
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<PartyIntegralRrcordActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }
}
