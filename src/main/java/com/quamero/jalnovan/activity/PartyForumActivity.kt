/*
 * Shows a paged, pull-to-refresh list of forum posts, with the page number, the collected list and
 * the token kept in PartyForumListViewModel. init sets up the title menu, the views, the LiveData
 * observers, the first load and an RxBus subscription, in that order. initEvent registers the
 * observers before initData starts the first refresh. refreshDatas and loadMore send a
 * RequestEntity with a bearer Authorization header and page/size parameters; the ViewModel posts
 * results to refreshLiveData or loadMoreLiveData, whose observers append to mList, hand it to the
 * adapter and settle the status view and the refresh layout.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.PartyForumListAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.logic.model.PartyForumEntity
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.partybuild.PartyForumListViewModel
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.TitleMenuLayout
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_party_forum.*
import org.jetbrains.anko.startActivity

class PartyForumActivity : BaseActivity() {
    private val TAG = PartyForumActivity::class.java.simpleName
    private lateinit var adapter: PartyForumListAdapter
    private var materialHeader: MaterialHeader? = null
    /**
     * Holds the RxBus subscription so onDestroy can dispose it.
     */
    private val mCompositeDisposable = CompositeDisposable()

    private val partyForumListViewModel by lazy {
        ViewModelProviders.of(this)[PartyForumListViewModel::class.java]
    }

    /**
     * Events are delivered on the main thread; only an EventEntity whose type is 18 reloads the
     * list from page 1, and any other object is ignored.
     */
    private fun initBus() {
        val disposable = RxBus.instance.toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it is EventEntity) {
                    when (it.type) {
                        18 -> refreshDatas()
                    }
                }
            }

        mCompositeDisposable.add(disposable)
    }

    private fun initData() {

        val token = partyForumListViewModel.token
        // Without a token no request is sent, the toast asks the user to log in again, and the
        // list keeps the empty view set at the end of initViews.
        if (token.isNullOrEmpty()) {
            "token信息为空，请重新登录".showToast()
            return
        }

        // Starts the refresh animation, and through the listener set in initViews this runs
        // refreshDatas.
        refreshLayout.autoRefresh()
    }

    private fun initEvent() {
        layout_add_forum.setOnClickListener {
            AddPartyForumActivity.startAction(this)
        }

        // The like result is only logged; the list and adapter are not changed here.
        partyForumListViewModel.topicLikeLiveData.observe(this, Observer {
            LogUtil.d(TAG, it.toString())
        })

        partyForumListViewModel.refreshLiveData.observe(this, Observer {
            LogUtil.d(TAG, it.toString())
            val response = it.getOrNull()
            // Success needs both a non-null Result value and code 0; a failed Result or any other
            // code shows the error view and toasts the exception message, if there is one.
            if (response != null && response.code == 0) {
                val list = response.data.data

                if (list == null || list.isEmpty()) {
                    multipleStatusView.showEmpty()
                } else {
                    multipleStatusView.showContent()
                    // refreshDatas cleared mList before sending the request, so this addAll
                    // rebuilds the list starting from the first page.
                    partyForumListViewModel.mList.addAll(list)
                    adapter.setData(partyForumListViewModel.mList)
                }
            } else {
                multipleStatusView.showError()
                it.exceptionOrNull()?.message?.let { it.showToast() }
            }

            // Called on every branch so the refresh header always stops spinning.
            refreshLayout.finishRefresh()
        })

        partyForumListViewModel.loadMoreLiveData.observe(this, Observer {
            LogUtil.d(TAG, it.toString())
            val response = it.getOrNull()
            if (response != null && response.code == 0) {
                val list = response.data.data

                if (list == null || list.isEmpty()) {
                    "没有更多数据".showToast()
                    // An empty page undoes the increment made in loadMore, so the next load-more
                    // asks for the same page again; for example, if page 3 comes back empty,
                    // pageCurrent returns to 2.
                    partyForumListViewModel.pageCurrent--
                } else {
                    partyForumListViewModel.mList.addAll(list)
                    adapter.setData(partyForumListViewModel.mList)
                    multipleStatusView.showContent()
                }
            } else {
                // The error view replaces the list only when nothing has been loaded yet; if some
                // posts are already shown, they stay and only the toast appears.
                if (partyForumListViewModel.mList.isEmpty()) {
                    multipleStatusView.showError()
                }
                it.exceptionOrNull()?.message?.let { it.showToast() }
                // A failed page is rolled back the same way as an empty one, so it is requested
                // again on the next load-more.
                partyForumListViewModel.pageCurrent--
            }

            refreshLayout.finishLoadMore()
        })
    }

    private fun initMenu() {
        titleMenu(
            R.mipmap.icon_menu_white_back, "党友社区",
            R.mipmap.icon_my_party_forum_white, false,
            object : TitleMenuLayout.OnMenuClickListener {
                override fun onBackClick() {
                    finish()
                    overridePendingTransition(
                        R.anim.slide_from_left,
                        R.anim.slide_to_right


                    )
                }

                override fun onRightMenuClick() {
                    MyPartyForumActivity.startAction(this@PartyForumActivity)
                }
            })
    }

    private fun initViews() {
        refreshLayout.setRefreshFooter(ClassicsFooter(this))

        // The cast expects the header declared in the layout to be a MaterialHeader; any other
        // header type throws here.
        materialHeader = refreshLayout.refreshHeader as MaterialHeader
        materialHeader?.apply {
            setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
            setColorSchemeResources(R.color.red_color)
            setShowBezierWave(true)
        }

        refreshLayout.setOnRefreshListener {
            refreshDatas()
        }

        refreshLayout.setOnLoadMoreListener {
            loadMore()
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = PartyForumListAdapter(this, partyForumListViewModel.mList)
        recyclerView.adapter = adapter

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Records whether the last scroll movement went toward the end of the list;
            // onScrollStateChanged reads it.
            var isSlidingToLast = false

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                val layoutManager: LinearLayoutManager? =
                    recyclerView.layoutManager as LinearLayoutManager?
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的itemPosition
                    val lastItemPosition = layoutManager?.findLastCompletelyVisibleItemPosition()
                    val itemCount = layoutManager?.itemCount

                    // 判断是否滚动到底部，并且是向下滚动
                    if (lastItemPosition != null && itemCount != null) {
                        // Loads more only when the scroll stops with the last item fully visible
                        // after a downward scroll; with 20 items, that means index 19 is fully
                        // visible and the last dy was positive.
                        if (lastItemPosition == itemCount - 1 && isSlidingToLast) {
                            refreshLayout.autoLoadMore()
                        }
                    }
                }
            }

            // A positive dy means the list content moved toward its end.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                //dx用来判断横向滑动方向，dy用来判断纵向滑动方向
                isSlidingToLast = dy > 0
            }
        })

        adapter.setOnPartyForumListener(object : PartyForumListAdapter.OnPartyForumListener {
            override fun onItemClick(pos: Int, entity: PartyForumEntity) {
                val postId = entity.id
                PartyForumDetailsActivity.startAction(this@PartyForumActivity, postId)
            }

            // The like request sends only the post id with the token; the response goes to
            // topicLikeLiveData.
            override fun onTopiccLikes(pos: Int, entity: PartyForumEntity) {
                val headMap = mapOf<String, String>("Authorization" to "bearer ${partyForumListViewModel.token}")
                val requestMap = mapOf<String, String>("id" to entity.id)
                partyForumListViewModel.topicLike(RequestEntity(headMap, requestMap))
            }

        })

        // The list starts in the empty state until a refresh response replaces it.
        multipleStatusView.showEmpty()
    }

    private fun loadMore() {
        // The counter is increased before the request is built, so the next page is the one sent;
        // the load-more observer lowers it again on an empty or failed response.
        partyForumListViewModel.pageCurrent++
        val headMap = mapOf<String, String>("Authorization" to "bearer ${partyForumListViewModel.token}")
        val requestMap = mapOf<String, String>("page" to partyForumListViewModel.pageCurrent.toString(), "size" to partyForumListViewModel.pageSize.toString())
        partyForumListViewModel.loadMoreData(RequestEntity(headMap, requestMap))
    }

    private fun refreshDatas() {
        // Resets to page 1 and clears the list before sending the request; the adapter only gets
        // the new list when the response arrives.
        partyForumListViewModel.pageCurrent = 1
        partyForumListViewModel.mList.clear()

        val headMap = mapOf<String, String>("Authorization" to "bearer ${partyForumListViewModel.token}")
        val requestMap = mapOf<String, String>("page" to partyForumListViewModel.pageCurrent.toString(), "size" to partyForumListViewModel.pageSize.toString())
        partyForumListViewModel.refreshData(RequestEntity(headMap, requestMap))
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return titleLayout
    }

    /**
     * Views and the adapter must exist before initEvent's observers use them, and the observers
     * are in place before initData starts the first refresh.
     */
    override fun init() {

        initMenu()
        initViews()
        initEvent()
        initData()
        initBus()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_party_forum)

        // init runs after setContentView because the synthetic view properties need the inflated
        // layout.
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the RxBus subscription so no events reach this activity after it is destroyed.
        mCompositeDisposable.clear()
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            // Enters sliding in from the right; onBackClick leaves with the opposite slide, toward
            // the right.
            activity.startActivity<PartyForumActivity>()
            activity.overridePendingTransition(
                R.anim.slide_from_right,
                R.anim.slide_to_left
            )
        }
    }
}
