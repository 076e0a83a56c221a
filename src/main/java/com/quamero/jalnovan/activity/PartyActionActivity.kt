/*
 * Shows a paged list of records fetched through PartyActionViewModel, with pull-to-refresh,
 * load-more and a status view that switches between empty, content and error. The view model holds
 * the shared state: the token, the current page, the page size and the growing list mList that the
 * adapter is built on. Refresh and load-more each build a request with a bearer Authorization
 * header and type, status, current and size query values, then hand it to the view model. The
 * matching LiveData observer appends the returned records to mList and passes the list to the
 * adapter. init must run initView before initEvent and initData, because the observers and
 * refreshDatas use the adapter that initView creates.
 */
package com.quamero.jalnovan.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.PartyActionAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.PartActionEntity
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.partybuild.PartyActionViewModel
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.MultipleStatusView
import com.quamero.jalnovan.view.TextBubbleAttachPopup
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.XPopup
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import org.jetbrains.anko.startActivity

/**
 *
 * 功能描述：云活动消息
 */
class PartyActionActivity : BaseActivity() {

    private val TAG = PartyActionActivity::class.java.simpleName

    //数据
    private val partyActionViewModel: PartyActionViewModel by lazy {
        // Created lazily through ViewModelProviders, so the list and page number it holds outlive
        // a configuration change of this activity.
        ViewModelProviders.of(this).get(PartyActionViewModel::class.java)
    }

    /**
     * Assigned in initView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: PartyActionAdapter

    private var materialHeader: MaterialHeader? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init, since every init step looks its views up with
        // findViewById.
        setContentView(R.layout.activity_party_action)
        init()
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    override fun init() {
        initMenu()
        initView()
        initEvent()
        initData()
    }

    //初始化数据
    private fun initData() {
        val token = partyActionViewModel.token
        // Without a token no request is started, and the list stays in the empty state that
        // initView set.
        if (token.isNullOrEmpty()) {
            "token信息为空".showToast()
            return
        }

        //获取数据
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    //事件
    private fun initEvent() {
        partyActionViewModel.refreshLiveData.observe(this, Observer {
            LogUtil.d(TAG, it.toString())
            val responseEntity = it.getOrNull()
            // A result counts as success only when it holds a response whose code is 0; any other
            // code, or a failed result, goes to the else branch.
            if (responseEntity != null && responseEntity.code == 0) {
                val mList = responseEntity.data.records
                if (mList.isNullOrEmpty()) {
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()
                } else {
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()

                    // Appending yields a fresh list here because refreshDatas cleared mList before
                    // sending the request.
                    partyActionViewModel.mList.addAll(mList)
                    adapter.setData(partyActionViewModel.mList)
                }
            } else {
                // If the result carries no exception, for example a response with a non-zero code,
                // no message is shown, and the status view keeps its current state.
                val errMsg = it.exceptionOrNull()?.message
                errMsg?.showToast()
            }
            //结束刷新
            val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            // Runs on every path, so the header stops animating and the layout can start another
            // refresh.
            refreshLayout.finishRefresh()
        })

        partyActionViewModel.loadMoreLiveData.observe(this, Observer {
            LogUtil.d(TAG, it.toString())
            val responseEntity = it.getOrNull()
            if (responseEntity != null && responseEntity.code == 0) {
                val mList = responseEntity.data.records
                // On an empty page the page number is not stepped back: if page 3 comes back
                // empty, the next load-more asks for page 4.
                if (mList.isNullOrEmpty()) {
                    "没有更多数据".showToast()
                } else {
                    partyActionViewModel.mList.addAll(mList)
                    adapter.setData(partyActionViewModel.mList)
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
                }
            } else {
                // On a load-more failure the page number steps back so the same page is asked for
                // again, and the status view shows its error state only when nothing is loaded.
                partyActionViewModel.pageCurrent--
                if (partyActionViewModel.mList.isEmpty()) {
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showError()
                }
                val errMsg = it.exceptionOrNull()?.message
                errMsg?.showToast()
            }
            //结束加载
            val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            // Reached on success, on an empty page and on failure alike, so the footer never stays
            // stuck in its loading state.
            refreshLayout.finishLoadMore()
        })

    }

    //初始化menu
    private fun initMenu() {
        // Sets the back icon, the title 云活动 and a rule icon on the right, and wires the two click
        // handlers below.
        titleMenu(
            R.mipmap.icon_menu_white_back,
            "云活动",
            R.mipmap.icon_cloud_party_rule,
            false,
            object : TitleMenuLayout.OnMenuClickListener {
                override fun onBackClick() {
                    finish()
                    // This exit animation reverses the slide_from_right/slide_to_left pair used in
                    // startAction, so the screen slides back out to the right.
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
                }

                override fun onRightMenuClick() {
                    showTipsView()
                }

            })
    }

    //初始化view
    private fun initView() {
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // The footer is the indicator shown while a load-more request is running.
        refreshLayout.setRefreshFooter(ClassicsFooter(this))
        //下拉
        val refreshHeader = refreshLayout.refreshHeader as MaterialHeader
        // The cast expects the layout to declare a MaterialHeader; any other header type throws
        // ClassCastException here.
        materialHeader = refreshHeader
        materialHeader?.apply {
            setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
            setColorSchemeResources(R.color.red_color)
            setShowBezierWave(true)
        }

        // Fires on a manual pull and on the autoRefresh call in initData.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            refreshDatas()
        }

        // Fires from the footer and from autoLoadMore in the scroll listener below.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener { loadMore() }


        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter receives the view model's mList itself, and every later setData call passes
        // that same list.
        adapter = PartyActionAdapter(this, partyActionViewModel.mList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {


            // True only when the latest onScrolled had a positive dy, meaning the content last
            // moved toward its end.
            var isSlidingToLast = false
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的itemPosition
                    val lastItemPosition = layoutManager?.findLastCompletelyVisibleItemPosition()
                    // Example: with 10 items, load-more fires when scrolling stops with item 9
                    // fully visible and the last movement was downward. A list that is never
                    // scrolled down does not trigger it here.
                    val itemCount = layoutManager?.itemCount

                    // 判断是否滚动到底部并且是向下滚动
                    if (itemCount != null && lastItemPosition == (itemCount - 1)
                        && isSlidingToLast
                    ) {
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

        //显示空布局
        findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()

        /********************回调**********************/
        adapter.setOnListItemClickListener(object : OnItemClickListener {
            @SuppressLint("SuspiciousIndentation")
            override fun <T> onItemClick(idx: Int, entity: T) {
                // Only PartActionEntity items open the detail screen, passing the record id and 1;
                // other item types do nothing.
                if (entity is PartActionEntity) {
                    //打开活动详情
                    PartyActionDetaisActivity.startAction(this@PartyActionActivity, entity.id, 1)
                }
            }

        })
    }

    //加载更多
    private fun loadMore() {
        // The page number is raised before the request is built, so the first load-more after a
        // refresh asks for page 2 (refresh sets 1, then 1 + 1 = 2). Refresh resets it to 1, and a
        // failed load-more steps it back by one.
        partyActionViewModel.pageCurrent++
        val header = mapOf("Authorization" to "bearer ${partyActionViewModel.token}")

        // type and status are fixed to "1" in both refresh and load-more, so only current changes
        // between pages.
        val query = mapOf(
            "type" to "1",
            "status" to "1",
            "current" to partyActionViewModel.pageCurrent.toString(),
            "size" to partyActionViewModel.pageSize.toString()
        )
        val requestEntity = RequestEntity(header, query)
        partyActionViewModel.loadMoreData(requestEntity)
    }

    //刷新
    private fun refreshDatas() {
        // Together with clearing mList, starting again at page 1 makes a refresh replace the list
        // instead of appending to it.
        partyActionViewModel.pageCurrent = 1
        partyActionViewModel.mList.clear()
        // The adapter is given the now-empty list, so old items disappear while the request is
        // pending.
        adapter.setData(partyActionViewModel.mList)

        val header = mapOf("Authorization" to "bearer ${partyActionViewModel.token}")
        val query = mapOf(
            "type" to "1",
            "status" to "1",
            "current" to partyActionViewModel.pageCurrent.toString(),
            "size" to partyActionViewModel.pageSize.toString()
        )
        val requestEntity = RequestEntity(header, query)
        partyActionViewModel.refreshData(requestEntity)
    }

    //显示tips
    private fun showTipsView() {
        // The bubble text comes from a string resource and is anchored at the v_hide view with no
        // shadow background.
        val yhd = resources.getString(R.string.cloud_party_yhd_text)
        val textBubbleAttachPopup = TextBubbleAttachPopup(this, yhd)
        XPopup.Builder(this)
            .atView(findViewById<View>(R.id.v_hide))
            .hasShadowBg(false)
            .asCustom(textBubbleAttachPopup)
            .show()
    }

    companion object {
        /**
         * JvmStatic lets Java callers use PartyActionActivity.startAction directly; the slide-in
         * here pairs with the reverse slide in onBackClick.
         */
        @JvmStatic
        fun startAction(activity: Activity) {
            activity.startActivity<PartyActionActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }
}
