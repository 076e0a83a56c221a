/*
 * Shows a paged list of party feedback records with pull-to-refresh and load-more, and opens add
 * or detail screens from it. onCreate sets the layout and calls init, which wires the title menu,
 * refresh layout, RecyclerView and adapter, then the LiveData observers and click handlers, then
 * starts the first refresh and finally subscribes to RxBus. refreshDatas and loadMore build a
 * request from the view model's token, pageCurrent and pageSize. The two observers append returned
 * records to the view model's mList, which is the same list the adapter was built with, and switch
 * the status view. The RxBus subscription lives in a CompositeDisposable that onDestroy clears.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.PartyFeedbackAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.PartyFeedback
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.partybuild.PartyFeedbackViewModel
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.MultipleStatusView
import com.quamero.jalnovan.view.TextBubbleAttachPopup
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.XPopup
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.jetbrains.anko.startActivity

class PartyFeedbackListActivity : BaseActivity() {
    private val TAG = PartyFeedbackListActivity::class.java.simpleName
    /**
     * Assigned only in initViews, while initEvent and refreshDatas use it, so initViews must run
     * before either of them.
     */
    private lateinit var adapter: PartyFeedbackAdapter

    /**
     * 保存事件订阅，销毁时统一清除
     */
    private val mCompositeDisposable = CompositeDisposable()

    /**
     * Created on first access and scoped to this activity; it holds the token, the paging counters
     * and mList shared by both observers.
     */
    private val partyFeedbackViewModel by lazy{
        ViewModelProviders.of(this).get(PartyFeedbackViewModel::class.java)
    }

    private lateinit var materialHeader: MaterialHeader

    companion object {
        @JvmStatic
        fun startAction(activity: Activity){
            activity.startActivity<PartyFeedbackListActivity>()
            // The transition must be set right after startActivity so the new screen slides in
            // from the right.
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    /**
     * The order matters: views and adapter first, then observers that use the adapter, then
     * initData, whose refresh the observers must already be listening for.
     */
    override fun init() {
        initMenu()

        initViews()

        initEvent()

        initData()

        //初始化Rxbus
        initBus()
    }

    private fun initBus() {
        // Receives every bus event, but only an EventEntity whose type is 17 reloads the list from
        // page 1; results are handled on the main thread.
        val disposable = RxBus.instance.toObservable().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe { obj ->
                    if (obj is EventEntity) {
                        if (obj.type == 17) {
                            refreshDatas()
                        }
                    }
                }

        // Kept here so onDestroy can dispose it and no refresh runs after the screen is gone.
        mCompositeDisposable.add(disposable)
    }

    private fun initData() {
        // Without a token no refresh starts, and the status view keeps the empty view set in
        // initViews.
        if(partyFeedbackViewModel.token.isNullOrEmpty()){
            showToast("token信息为空")
            return
        }
        // autoRefresh fires the refresh listener set in initViews, which calls refreshDatas, so
        // the header animation shows as well.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    private fun initEvent() {
        // Both buttons open the same add screen; the second argument, 1 here and 2 below, tells it
        // which one was tapped.
        findViewById<RelativeLayout>(R.id.tv_jyxc).setOnClickListener{
            AddPartyFeedBackActivity.startAction(this, 1)
        }

        findViewById<RelativeLayout>(R.id.tv_knsq).setOnClickListener{
            AddPartyFeedBackActivity.startAction(this, 2)
        }

        // A response counts as success only if the Result holds a value whose code is 0; any other
        // case shows the error view and toasts the exception message, if there is one.
        partyFeedbackViewModel.refreshLiveData.observe(this, Observer {
            LogUtil.d(TAG, it.toString())
            val entity = it.getOrNull()
            if(entity != null && entity.code == 0){
                val list = entity.data.records
                if(list.isNullOrEmpty()){
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()
                }else{
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
                    // mList was cleared in refreshDatas, so after this append it holds only the
                    // first page.
                    partyFeedbackViewModel.mList.addAll(list)
                    adapter.setData(partyFeedbackViewModel.mList)
                }
            }else{
                findViewById<MultipleStatusView>(R.id.multipleStatusView).showError()
                it.exceptionOrNull()?.message?.let { message ->
                    showToast(message)
                }
            }

            // Called on every path so the refresh header always stops spinning.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        })

        partyFeedbackViewModel.loadMoreLiveData.observe(this, Observer {
            LogUtil.d(TAG, it.toString())
            val entity = it.getOrNull()
            if(entity != null && entity.code == 0){
                val list = entity.data.records
                if(list.isNullOrEmpty()){
                    showToast("没有更多数据")
                }else{
                    partyFeedbackViewModel.mList.addAll(list)
                    adapter.setData(partyFeedbackViewModel.mList)
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
                }
            }else{
                // Undoes the increment made in loadMore, so the next load-more asks for the same
                // page again; for example a failed page 3 sets the counter back to 2.
                partyFeedbackViewModel.pageCurrent--
                if (partyFeedbackViewModel.mList.isEmpty()) {
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showError()
                }
                it.exceptionOrNull()?.message?.let { message ->
                    showToast(message)
                }
            }

            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        })

        adapter.setOnListItemClickListener(object : OnItemClickListener{
            // Items are passed with a generic type, so only PartyFeedback entries open the detail
            // screen, keyed by their id.
            override fun <T> onItemClick(idx: Int, entity: T) {
                if(entity is PartyFeedback){
                    PartyFeedbackDetailsActivity.startAction(this@PartyFeedbackListActivity, entity.id)
                }
            }
        })
    }

    private fun initMenu() {
        titleMenu(R.mipmap.icon_menu_white_back, "云服务", object  : TitleMenuLayout.OnMenuClickListener{
            override fun onBackClick() {
                finish()
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            // The right menu shows a tips bubble, not a new screen.
            override fun onRightMenuClick() {
                showTipsView()
            }

        })
    }

    private fun initViews() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).run {
            setRefreshFooter(ClassicsFooter(this@PartyFeedbackListActivity))
            // The layout must declare a MaterialHeader as the refresh header, or this cast throws.
            materialHeader = refreshHeader as MaterialHeader
            materialHeader.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
            materialHeader.setColorSchemeResources(R.color.red_color)
            //设置水滴特效
            materialHeader.setShowBezierWave(true)

            setOnRefreshListener {
                refreshDatas()
            }

            setOnLoadMoreListener {
                loadMore()
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).run {
            val manager = LinearLayoutManager(this@PartyFeedbackListActivity)
            layoutManager = manager
            // The adapter wraps the view model's mList itself, the same list the observers append
            // to and refreshDatas clears.
            this@PartyFeedbackListActivity.adapter = PartyFeedbackAdapter(this@PartyFeedbackListActivity, partyFeedbackViewModel.mList)
            adapter = this@PartyFeedbackListActivity.adapter

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Remembers whether the most recent scroll moved the content downward.
                var isSlidingToLast = false

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val manager = recyclerView.layoutManager as LinearLayoutManager?
                    // 当不滚动时
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Load-more fires only when scrolling stops, the last item is fully
                        // visible and the last motion was downward; for example with 10 items the
                        // last fully visible position must be 9.
                        if(manager != null && manager.findLastCompletelyVisibleItemPosition() == manager.itemCount - 1){
                            if(isSlidingToLast){
                                this@PartyFeedbackListActivity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
                            }
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // A positive dy means the user scrolled toward the end of the list.
                    isSlidingToLast = dy > 0
                }
            })
        }

        //设置初始显示为空视图
        findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()
    }

    private fun loadMore() {
        // Incremented before the request is built, so going from page 1 asks for current=2.
        partyFeedbackViewModel.pageCurrent++
        val headers = mapOf("Authorization" to "bearer " + partyFeedbackViewModel.token)
        // The paging parameters are sent as strings.
        val params = mapOf("current" to partyFeedbackViewModel.pageCurrent.toString(), "size" to partyFeedbackViewModel.pageSize.toString())
        val requestEntity = RequestEntity(headers, params)
        partyFeedbackViewModel.loadMoreData(requestEntity)
    }

    private fun refreshDatas() {
        // Resets to page 1 and pushes the emptied list to the adapter before the request, so old
        // rows vanish while the reload runs.
        partyFeedbackViewModel.pageCurrent = 1
        partyFeedbackViewModel.mList.clear()
        adapter.setData(partyFeedbackViewModel.mList)
        val headers = mapOf("Authorization" to "bearer " + partyFeedbackViewModel.token)
        val params = mapOf("current" to partyFeedbackViewModel.pageCurrent.toString(), "size" to partyFeedbackViewModel.pageSize.toString())
        val requestEntity = RequestEntity(headers, params)
        partyFeedbackViewModel.refreshData(requestEntity)
    }

    private fun showTipsView() {
        val tips = resources.getString(R.string.cloud_party_yfw_text)
        val attachPopup =  TextBubbleAttachPopup(this, tips)
        // The bubble is anchored to the v_hide view and shown without a dimmed background.
        XPopup.Builder(this).atView(findViewById(R.id.v_hide)).hasShadowBg(false).asCustom(attachPopup).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_party_feedback)
        // init needs the content view set first, since every step looks views up with
        // findViewById.
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the RxBus subscription so bus events no longer reach this activity.
        mCompositeDisposable.clear()
    }

}
