/*
 * Shows the signed-in user's own forum posts as a paged, pull-to-refresh list, where each post can
 * be opened, liked or deleted. Each action builds a request with a bearer token taken from the
 * view model and hands it to that view model; LiveData observers then handle the result. The
 * observers append rows to the view model's list, which is the same list the adapter was given. A
 * refresh resets the page counter to 1 and clears that list first, while a load-more raises the
 * counter first and lowers it again if the page fails. A successful like or delete, and any RxBus
 * event of type 18, each lead to a full refresh.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.MyPartyForumListAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.logic.model.PartyForumEntity
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.partybuild.MyPartyForumListViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.DialogView
import com.quamero.jalnovan.view.MultipleStatusView
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.impl.LoadingPopupView
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_my_party_forum.*

import org.jetbrains.anko.startActivity

class MyPartyForumActivity : BaseActivity() {

    private val TAG: String = MyPartyForumActivity::class.java.simpleName
    private lateinit var materialHeader: MaterialHeader
    private lateinit var adapter: MyPartyForumListAdapter
    /**
     * Holds the RxBus subscription from initBus so that onDestroy can clear it and stop
     * refreshDatas from being called after the screen is gone.
     */
    private val mCompositeDisposable = CompositeDisposable()
    /**
     * Created on first use and scoped to this activity; it holds the state shared by the methods
     * below: mList, pageCurrent, pageSize and token.
     */
    private val myPartyForumListViewModel by lazy {
        ViewModelProviders.of(this)[MyPartyForumListViewModel::class.java]
    }

    /**
     * Shown while a delete request is running and dismissed by the topicDel observer, whether the
     * delete succeeds or fails.
     */
    private val loadingView by lazy { LoadingViewUtil.init(this) }
    override fun getTitleMenu(): TitleMenuLayout? = titleLayout

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<MyPartyForumActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_party_forum)
        init()
    }

    /**
     * The order matters: initViews creates the adapter and the refresh listeners that later steps
     * use. initEvent attaches the observers before initData's autoRefresh starts the first
     * request.
     */
    override fun init() {
        initMenu()
        initViews()
        initEvent()
        initData()
        initBus()
    }

    private fun initMenu() {
        titleMenu("我的帖子", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {}
        })
    }

    private fun initViews() {
        refreshLayout.setRefreshFooter(ClassicsFooter(this))
        // This cast assumes the layout declares a MaterialHeader; any other header type throws a
        // ClassCastException here.
        materialHeader = refreshLayout.refreshHeader as MaterialHeader
        materialHeader.let {
            it.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
            it.setColorSchemeResources(R.color.red_color)
            it.setShowBezierWave(true)
        }
        refreshLayout.setOnRefreshListener {
            refreshDatas()
        }
        refreshLayout.setOnLoadMoreListener {
            loadMore()
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter receives the view model's mList itself, so the clear and addAll calls below
        // change the same list it shows.
        adapter = MyPartyForumListAdapter(this, myPartyForumListViewModel.mList)
        recyclerView.adapter = adapter
        // Starts a load-more when scrolling stops, the last item is fully visible, and the latest
        // scroll moved toward the end. For example, with 10 items, load-more starts when position
        // 9 is fully visible.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            var isSlidingToLast = false

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Remembers only the direction of the most recent scroll step; a positive dy means
                // the list moved toward its end.
                isSlidingToLast = dy > 0
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    val lastVisibleItemPosition =
                        layoutManager?.findLastCompletelyVisibleItemPosition()
                    val itemCount = layoutManager?.itemCount
                    // With an empty list both sides are -1 (NO_POSITION and 0 minus 1), so only
                    // the isSlidingToLast check stops a load-more in that case.
                    if (lastVisibleItemPosition != null && lastVisibleItemPosition == itemCount?.minus(1)) {
                        if (isSlidingToLast) {
                            refreshLayout.autoLoadMore()
                        }
                    }
                }

            }
        })
        adapter.setOnPartyForumListener(object : MyPartyForumListAdapter.OnPartyForumListener{
            override fun onItemClick(pos: Int, entity: PartyForumEntity) {
                PartyForumDetailsActivity.startAction(this@MyPartyForumActivity,entity.id)
            }

            override fun onTopicDelete(pos: Int, entity: PartyForumEntity) {
                //删除主题
                showDelTips(entity.id)
            }

            // The like request sends only the post id and the token header; the list is reloaded
            // in the topicLike observer, not here.
            override fun onTopiccLikes(pos: Int, entity: PartyForumEntity) {
                //喜欢
                val id=entity.id
                val parameter=HashMap<String,String>()
                parameter["id"]=id
                val header = HashMap<String, String>()
                header["Authorization"] = "bearer ${myPartyForumListViewModel.token}"
                val requestEntity=RequestEntity(header,parameter)
                myPartyForumListViewModel.topicLike(requestEntity)
            }
        })
        // The empty view stays up until the first refresh returns rows.
        multipleStatusView.showEmpty()
    }

    private fun initEvent() {
        // A result counts as success only when it holds a value whose code is 0. Because
        // refreshDatas has already cleared mList, addAll here replaces the old rows. finishRefresh
        // runs on every outcome so the spinner always stops.
        myPartyForumListViewModel.refreshLiveData.observe(this, Observer {
            LogUtil.d(TAG, it.toString())
            val result = it.getOrNull()
            if (result != null && result.code == 0) {
                val data = result.data.data
                if (data.isNullOrEmpty()) {
                    multipleStatusView.showEmpty()
                } else {
                    multipleStatusView.showContent()
                    myPartyForumListViewModel.mList.addAll(data)
                    adapter.setData(myPartyForumListViewModel.mList)
                }
            } else {
                val exception = it.exceptionOrNull()
                if (exception?.message != null) {
                    showToast(exception.message.toString())
                }
            }
            refreshLayout.finishRefresh()
        })
        // An empty page only shows a toast and keeps the raised page counter. A failed page lowers
        // the counter, so after page 2 fails the next load-more asks for page 2 again.
        myPartyForumListViewModel.loadMoreLiveData.observe(this, Observer {
            LogUtil.d(TAG, it.toString())
            val result = it.getOrNull()
            if (result != null && result.code == 0) {
                val data = result.data.data
                if (data.isNullOrEmpty()) {
                    showToast("没有更多数据")
                } else {
                    myPartyForumListViewModel.mList.addAll(data)
                    adapter.setData(myPartyForumListViewModel.mList)
                    multipleStatusView.showContent()
                }
            } else {
                // Only a failed page turn with no rows loaded switches to the error view; a failed
                // refresh keeps whatever view was showing.
                if (myPartyForumListViewModel.mList.isEmpty()) {
                    multipleStatusView.showError()
                }
                myPartyForumListViewModel.pageCurrent--
                val exception = it.exceptionOrNull()
                if (exception?.message != null) {
                    showToast(exception.message.toString())
                }
            }
            refreshLayout.finishLoadMore()
        })
        // A successful like broadcasts event type 18 and reloads from page 1, so the list shows
        // the counts the server now holds.
        myPartyForumListViewModel.topicLikeLiveData.observe(this, Observer {
            LogUtil.d(TAG, it.toString())
            val result = it.getOrNull()
            if (result != null && result.code == 0) {
                RxBus.instance.send(EventEntity(18))
                refreshDatas()
            } else {
                val exception = it.exceptionOrNull()
                if (exception?.message != null) {
                    showToast(exception.message.toString())
                }
            }
        })
        // A successful delete broadcasts event type 18 and reloads the list.
        myPartyForumListViewModel.topicDelLiveData.observe(this, Observer {
            LogUtil.d(TAG, it.toString())
            val result = it.getOrNull()
            if (result != null && result.code == 0) {
                showToast("删除成功")
                RxBus.instance.send(EventEntity(18))
                refreshDatas()
            } else {
                val exception = it.exceptionOrNull()
                if (exception?.message != null) {
                    showToast(exception.message.toString())
                }
            }
            loadingView.dismiss()
        })
    }

    private fun initBus() {
        // Events are delivered on the main thread, so refreshDatas can touch views. Any object
        // that is not an EventEntity of type 18 is ignored.
        val disposable = RxBus.instance.toObservable().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Any> {
                override fun accept(obj: Any?) {
                    if (obj is EventEntity) {
                        if (obj.type == 18) {
                            refreshDatas()
                        }
                    }
                }
            })
        mCompositeDisposable.add(disposable)

    }

    private fun loadMore() {
        // The counter is raised before the request is built, so the request asks for the next
        // page. The loadMoreLiveData observer lowers it again on failure.
        myPartyForumListViewModel.pageCurrent++
        val parameter = HashMap<String, String>()
        parameter["page"] = "" + myPartyForumListViewModel.pageCurrent
        parameter["size"] = "" + myPartyForumListViewModel.pageSize
        val header = HashMap<String, String>()
        header["Authorization"] = "bearer ${myPartyForumListViewModel.token}"
        val requestEntity = RequestEntity(header, parameter)
        myPartyForumListViewModel.loadMoreData(requestEntity)
    }

    /**
     * Without a token, no request is made and the screen stays on the empty view. With a token,
     * autoRefresh triggers the refresh listener, which calls refreshDatas.
     */
    private fun initData() {
        val token = myPartyForumListViewModel.token
        if (token.isNullOrEmpty()) {
            showToast("token信息为空，请重新登录")
        } else {
            refreshLayout.autoRefresh()
        }
    }

    /**
     * Clears mList before the request, but the adapter is only told through setData once a
     * non-empty result arrives. An empty or failed refresh therefore never calls setData.
     */
    private fun refreshDatas() {
        myPartyForumListViewModel.pageCurrent = 1
        myPartyForumListViewModel.mList.clear()
        val parameter = HashMap<String, String>()
        parameter["page"] = "" + myPartyForumListViewModel.pageCurrent
        parameter["size"] = "" + myPartyForumListViewModel.pageSize
        val header = HashMap<String, String>()
        header["Authorization"] = "bearer ${myPartyForumListViewModel.token}"
        val requestEntity = RequestEntity(header, parameter)
        myPartyForumListViewModel.refreshData(requestEntity)
    }

    /**
     * b is the post id; only the confirm choice goes on to doDel, and cancel does nothing.
     */
    private fun showDelTips(b: String) {
        DialogView.showView("确定要进行删除操作？", supportFragmentManager, "showDelTips", object : OnAcceptAgreListener {
            override fun onSelect() {
                doDel(b)
            }

            override fun onCancel() {

            }

        })
    }
    private fun doDel(id:String) {
        val header = HashMap<String, String>()
        header["Authorization"] = "bearer ${myPartyForumListViewModel.token}"
        val param = HashMap<String, String>()
        param["id"] = id
        val requestEntity = RequestEntity(header, param)
        // The loading popup goes up before the request, and only the topicDel observer takes it
        // down.
        loadingView.show()
        myPartyForumListViewModel.topicDel(requestEntity)
    }
    /**
     * Clearing the disposables ends the RxBus subscription made in initBus.
     */
    override fun onDestroy() {
        super.onDestroy()
        mCompositeDisposable.clear()
    }
}
