/*
 * Shows a paged list of party messages with pull-to-refresh and load-more, while PartyMsgViewModel
 * holds the token, the page number and size, and the accumulated list mList. A refresh sets the
 * page to 1, clears mList and asks the view model for data. Load-more raises the page first and
 * asks for the next one. Results come back through two LiveData observers that append to mList,
 * push it to the adapter and switch the status view. An RxBus event of type 16 also starts a
 * refresh. The order in init matters: the adapter and refresh listeners must exist before initData
 * calls autoRefresh.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.PartyMsgAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.PartyMsgEntity
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.partybuild.PartyMsgViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.impl.LoadingPopupView
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_party_center.*

import org.jetbrains.anko.startActivity

/**
 * desc   : 消息中心
 */
class PartyMsgCenterActivity:BaseActivity() {
    private val TAG=PartyMsgCenterActivity::class.java.simpleName
    /**
     * Collects the RxBus subscription so onDestroy can dispose of it.
     */
    private val mCompositeDisposable = CompositeDisposable()
    private var materialHeader: MaterialHeader? = null
    private lateinit var adapter: PartyMsgAdapter
    private val loadingView:LoadingPopupView by lazy { LoadingViewUtil.init(this) }
    /**
     * The list and paging state live in this activity-scoped view model, so the observers and
     * request builders all read and write the same mList and pageCurrent.
     */
    private val partyMsgViewModel by lazy {
        ViewModelProviders.of(this)
                .get(PartyMsgViewModel::class.java)
    }

    companion object{
        @JvmStatic
        fun startAction(activity: Activity){
            // The slide-in animation is set right after starting the activity, so it applies to
            // this transition.
            activity.startActivity<PartyMsgCenterActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left)
        }
    }

    private fun initBus() {
        // Events are received off the main thread and delivered on the main thread, because
        // refreshDatas touches the adapter and views.
        val disposable = RxBus.instance.toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    if (event is EventEntity) {
                        when (event.type) {
                            // Only events of type 16 cause a reload; every other event is ignored.
                            16 -> {
                                refreshDatas()
                            }
                        }
                    }
                }
        mCompositeDisposable.add(disposable)
    }

    private fun initData(){
        val token = partyMsgViewModel.token
        // A null or empty token shows a toast and stops here, so no request is sent and the empty
        // state set in initViews stays on screen.
        if (token.isNullOrEmpty()){
            "token信息为空".showToast()
            return
        }
        // autoRefresh fires the OnRefreshListener from initViews, which calls refreshDatas.
        refreshLayout.autoRefresh()
    }

    private fun initEvent(){
        partyMsgViewModel.refreshLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG,result.toString())
            val r = result.getOrNull()
            // Success needs both a result and code 0; anything else counts as an error. Because
            // refreshDatas cleared mList, appending here leaves the list holding only page 1.
            if (r!=null && r.code == 0){
                val data = r.data.data
                if (data.isNullOrEmpty()){
                    multipleStatusView.showEmpty()
                }else{
                    multipleStatusView.showContent()
                    partyMsgViewModel.mList.addAll(data)
                    adapter.setData(partyMsgViewModel.mList)
                }
            }else{
                multipleStatusView.showError()
                result.exceptionOrNull()?.message?.showToast()
            }
            // Reached on every branch, so the refresh header always stops spinning.
            refreshLayout.finishRefresh()
        })

        partyMsgViewModel.loadMoreLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG,result.toString())
            val r = result.getOrNull()
            if (r!=null && r.code == 0){
                val data = r.data.data
                // An empty page keeps the current rows, shows a toast and steps the page number back.
                if (data.isNullOrEmpty()){
                    partyMsgViewModel.pageCurrent--
                    "没有更多数据".showToast()
                }else{
                    partyMsgViewModel.mList.addAll(data)
                    adapter.setData(partyMsgViewModel.mList)
                    multipleStatusView.showContent()
                }
            }else{
                // A failed page is undone the same way as an empty one. For example, if page 2
                // fails, the counter drops back to 1 and the next load-more asks for page 2 again.
                partyMsgViewModel.pageCurrent--
                multipleStatusView.showError()
                result.exceptionOrNull()?.message?.showToast()
            }

            // Reached on every branch, so the footer always stops loading.
            refreshLayout.finishLoadMore()
        })
    }

    private fun initMenu(){
        titleMenu("消息中心", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                finish()
                // Closing uses the reverse slide so it mirrors the animation from startAction.
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {

            }
        })
    }

    private fun initViews(){
        refreshLayout.setRefreshFooter(ClassicsFooter(this))
        // The cast requires the header declared in the layout to be a MaterialHeader; any other
        // header type throws ClassCastException here.
        materialHeader = refreshLayout.refreshHeader as MaterialHeader
        materialHeader?.run {
            setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
            setColorSchemeResources(R.color.red_color)//颜色均可自定义
            setShowBezierWave(true)
        }
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(layout: RefreshLayout) {
                refreshDatas()
            }
        })
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(layout: RefreshLayout) {
                loadMore()
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter gets the same list instance the observers later append to and pass back
        // through setData.
        adapter = PartyMsgAdapter(partyMsgViewModel.mList)
        recyclerView.adapter = adapter
        // Load-more starts only when scrolling stops, the last item is fully visible and the last
        // scroll moved down. For example, with 20 rows it starts when the last visible index is 19
        // and the final dy was positive.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            var isSlidingToLast = false

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val manager: LinearLayoutManager? = recyclerView.layoutManager as LinearLayoutManager?
                //newState 此时的状态
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lastVisibleItem = manager?.findLastCompletelyVisibleItemPosition()
                    val totalItemCount = manager?.itemCount
                    //判断是否滚动到底部
                    if (totalItemCount!=null && lastVisibleItem != null &&
                            lastVisibleItem == totalItemCount - 1 && isSlidingToLast
                    ) {
                        refreshLayout.autoLoadMore()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                /**
                 * dy>0 表示屏幕在垂直滚动
                 * true 表示垂直向下滚动或右移滚动
                 * false时表示垂直向上滚动
                 */
                isSlidingToLast = dy > 0
            }
        })

        // The list starts in the empty state until the first refresh result replaces it.
        multipleStatusView.showEmpty()
        adapter.setOnListItemClickListener(object :OnItemClickListener{
            // Only PartyMsgEntity items open the detail screen, which receives their id; clicks on
            // any other type do nothing.
            override fun <T> onItemClick(idx: Int, entity: T) {
                if (entity is PartyMsgEntity) {
                    PartyMsgDeatilsActivity.startAction(this@PartyMsgCenterActivity,entity.id)
                }
            }
        })
    }

    private fun loadMore() {
        // The page is raised before the request is built, so a page of 1 requests current=2. The
        // loadMore observer lowers it again on an empty or failed reply.
        partyMsgViewModel.pageCurrent++
        val headers = mapOf("Authorization" to "bearer " + partyMsgViewModel.token)
        val params = mapOf(
                "current" to partyMsgViewModel.pageCurrent.toString(),
                "size" to partyMsgViewModel.pageSize.toString()
        )
        partyMsgViewModel.loadMoreData(RequestEntity(headers, params))
    }

    private fun refreshDatas() {
        partyMsgViewModel.pageCurrent = 1
        partyMsgViewModel.mList.clear()
        // The adapter is emptied at once, so old rows disappear while the new first page loads.
        adapter.setData(partyMsgViewModel.mList)
        val headers = mapOf("Authorization" to "bearer " + partyMsgViewModel.token)
        val params = mapOf(
                "current" to partyMsgViewModel.pageCurrent.toString(),
                "size" to partyMsgViewModel.pageSize.toString()
        )
        partyMsgViewModel.refreshData(RequestEntity(headers, params))
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return titleLayout
    }

    override fun init() {
        // initViews must come before initEvent and initData because the observers use the lateinit
        // adapter, and autoRefresh needs the refresh listener already set.
        initMenu()
        initViews()
        initEvent()
        initData()
        initBus()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_party_center)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the disposables stops bus events from calling refreshDatas after the views are
        // gone.
        mCompositeDisposable.clear()
    }
}
