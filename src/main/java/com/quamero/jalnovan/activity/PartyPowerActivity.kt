/*
 * Shows a paged list of party action records with pull-to-refresh and load-more, driven by a
 * SmartRefreshLayout and a PartyActionViewModel. The refresh and load-more listeners build a
 * request with a bearer token and page parameters and pass it to the view model. Observers on
 * refreshLiveData and loadMoreLiveData then append records to the view model's shared mList, push
 * it to the adapter and switch the MultipleStatusView between empty, content and error.
 * pageCurrent also lives in the view model: refresh resets it to 1 and clears the list, while
 * load-more advances it before the request and steps it back on failure.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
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

class PartyPowerActivity : BaseActivity() {

    private val TAG = PartyPowerActivity::class.java.simpleName
    private var materialHeader: MaterialHeader? = null
    /**
     * Obtained through ViewModelProviders for this activity, so mList, pageCurrent and token are
     * read and written through this one instance by every method here.
     */
    private val partyActionViewModel : PartyActionViewModel by lazy {
        ViewModelProviders.of(this).get(PartyActionViewModel::class.java)
    }
    /**
     * Assigned in initView and used by initEvent and refreshDatas, so anything touching it must
     * run after initView.
     */
    private lateinit var adapter: PartyActionAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_party_power)
        init()
    }

    override fun getTitleMenu(): TitleMenuLayout? {
        return findViewById(R.id.titleLayout)
    }

    /**
     * The order matters: initView creates the adapter and refresh listeners before initEvent uses
     * the adapter, and initData last fires autoRefresh, which needs the listener set in initView.
     */
    override fun init() {
        initMenu()
        initView()
        initEvent()
        initData()
    }

    private fun initData() {
        val token = partyActionViewModel.token
        // With no token, no request is sent and the status view keeps the empty state set at the
        // end of initView.
        if (token.isNullOrEmpty()){
            showToast("token信息为空")
            return
        }

        // autoRefresh invokes the OnRefreshListener, which calls refreshDatas; the result comes
        // back through the refreshLiveData observer.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    private fun initEvent() {
        adapter.setOnListItemClickListener(object :OnItemClickListener{
            // Only PartActionEntity items open the detail screen, passing the record id and the
            // fixed value 2.
            override fun <T : Any?> onItemClick(idx: Int, entity: T) {
                if (entity is PartActionEntity){
                    PartyActionDetaisActivity.startAction(this@PartyPowerActivity,entity.id,2)
                }
            }
        })

        //刷新
        partyActionViewModel.refreshLiveData.observe(this, Observer {
            LogUtil.d(TAG,it.toString())

            // getOrNull gives null when the Result is a failure, so value is non-null only for a
            // delivered response.
            val value = it.getOrNull()

            // A response whose code is not 0 goes to the else branch, where exceptionOrNull is
            // null, so no toast is shown for it.
            if (value != null && value.code == 0){

                val datas = value.data.records

                if (datas.isNullOrEmpty()){
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()
                }else{
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
                    // mList was cleared in refreshDatas before the request, so this addAll fills a
                    // fresh list with page 1.
                    partyActionViewModel.mList.addAll(datas)
                    adapter.setData(partyActionViewModel.mList)
                }

            }else{
                val msg = it.exceptionOrNull()?.message
                msg?.let { showToast(it) }
            }

            // Runs on every outcome so the header's refresh animation always stops.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()

        })

        //加载更多
        partyActionViewModel.loadMoreLiveData.observe(this, Observer {
            LogUtil.d(TAG,it.toString())

            val result = it.getOrNull()

            if (result != null && result.code == 0){

                val list = result.data.records
                // An empty page only shows a toast; pageCurrent keeps the value loadMore advanced
                // it to.
                if (list.isNullOrEmpty()){
                    showToast("没有更多数据")
                }else{
                    partyActionViewModel.mList.addAll(list)
                    adapter.setData(partyActionViewModel.mList)
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
                }
            }else{
                // A failed load-more switches the whole view to the error state, even when earlier
                // pages are loaded.
                // The page was advanced before the request, so step it back to retry the same page.
                partyActionViewModel.pageCurrent --
                findViewById<MultipleStatusView>(R.id.multipleStatusView).showError()
                it.exceptionOrNull()?.message?.let { it1 -> showToast(it1) }
            }

            // Runs on every outcome so the footer's loading state always ends.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        })
    }

    //菜单
    private fun initMenu(){

        titleMenu(R.mipmap.icon_menu_white_back,
            "云学习", R.mipmap.icon_cloud_party_rule,
            false,object :TitleMenuLayout.OnMenuClickListener{

                override fun onBackClick() {
                    finish()
                    // Slides in the reverse direction of the transition used by startAction.
                    overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right)
                }

                override fun onRightMenuClick() {
                    showTipsView()
                }

            })
    }

    private fun initView() {

        //SmartRefreshLayout
       findViewById<SmartRefreshLayout>(R.id.refreshLayout).run {

            //footer样式
            setRefreshFooter(ClassicsFooter(this@PartyPowerActivity))

            // The cast requires the layout's refresh header to be a MaterialHeader; any other
            // header makes this line throw.
            materialHeader = refreshHeader as MaterialHeader

            materialHeader?.let {
                it.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
                it.setColorSchemeResources(R.color.red_color)
                //贝塞尔效果
                it.setShowBezierWave(true)
            }

            //刷新
            setOnRefreshListener { refreshDatas() }
            //加载更多
            setOnLoadMoreListener { loadMore() }
        }

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        // The adapter receives the same mList instance the observers append to, and setData is
        // called with that list after each change.
        adapter = PartyActionAdapter(this,partyActionViewModel.mList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object :RecyclerView.OnScrollListener(){

            // Holds whether the most recent scroll delta moved toward the end of the list.
            var isSlidingToLast = false

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?

                // 屏幕中最后一个可见子项的position
                var lastVisibleItemPosition:Int?=null

                // 当前RecyclerView的所有子项个数
                var totalItemCount:Int?=null

                //RecyclerView的滑动状态
                val state = newState

                if (state==RecyclerView.SCROLL_STATE_IDLE){

                    totalItemCount = layoutManager?.itemCount
                    lastVisibleItemPosition = layoutManager?.findLastCompletelyVisibleItemPosition()

                    // Load-more fires only when scrolling stops with the last item fully visible,
                    // e.g. 10 items and last completely visible position 9, which equals 10 - 1.
                    if (totalItemCount!=null && lastVisibleItemPosition !=null && lastVisibleItemPosition == totalItemCount -1){
                        //判断RecyclerView的属性，并且是刚刚开始向上滑动
                        if (isSlidingToLast){
                            //加载更多
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // A positive dy means the content moved toward later items; zero or negative
                // clears the flag.
                isSlidingToLast = dy>0

            }

        })

        // The list starts in the empty state until the first refresh response switches it.
        findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()
    }

    //加载更多
    private fun loadMore() {

        // Advanced before the request, so after a refresh on page 1 the first load-more asks for
        // page 2; the failure branch of the observer decrements it again.
        partyActionViewModel.pageCurrent ++

        val headerMaps = mapOf("Authorization" to "bearer ${partyActionViewModel.token}")
        val paramsMaps = mapOf(
            "type" to "2",
            "status" to "1",
            "current" to partyActionViewModel.pageCurrent.toString(),
            "size" to partyActionViewModel.pageSize.toString()
        )
        val request = RequestEntity(headerMaps, paramsMaps)
        partyActionViewModel.loadMoreData(request)
    }

    //刷新
    private fun refreshDatas() {

        partyActionViewModel.pageCurrent = 1
        partyActionViewModel.mList.clear()
        // Pushing the cleared list to the adapter removes old rows at once instead of leaving them
        // until the response arrives.
        adapter.setData(partyActionViewModel.mList)

        val headerMaps = mapOf("Authorization" to "bearer ${partyActionViewModel.token}")
        val paramsMaps = mapOf(
            "type" to "2",
            "status" to "1",
            "current" to partyActionViewModel.pageCurrent.toString(),
            "size" to partyActionViewModel.pageSize.toString()
        )
        val request = RequestEntity(headerMaps, paramsMaps)
        partyActionViewModel.refreshData(request)
    }

    //提示信息
    private fun showTipsView() {
        val title  = resources.getString(R.string.cloud_party_yxx_text)
        val customPopup = TextBubbleAttachPopup(this,title)
        // The bubble popup is anchored to the v_hide view and shown without a dimmed background.
        XPopup.Builder(this).atView(findViewById(R.id.v_hide)).hasShadowBg(false).asCustom(customPopup).show()
    }

    companion object{
        @JvmStatic
        fun startAction(activity:Activity){
            // Opens this screen from any activity with a slide-in from the right, matched by the
            // reverse slide in onBackClick.
            activity.startActivity<PartyPowerActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left)
        }
    }
}
