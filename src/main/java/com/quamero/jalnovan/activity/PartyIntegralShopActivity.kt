/*
 * Shows the user's point balance and a paged three-column grid of gifts that can be bought with
 * points, and lets the user exchange a gift after a confirmation dialog. onCreate sets the layout
 * and calls init, which binds the menu, views and LiveData observers and then sends the first
 * requests through IntegralShopViewModel. Every request carries an Authorization header built as
 * "bearer " plus the view model's token. The view model's mList and pageCurrent are shared paging
 * state: refresh clears the list and resets the page to 1, load-more moves the page forward and
 * the observers move it back on an empty or failed page, and the observers append each page to
 * mList and hand it to the adapter. A successful exchange opens a dialog whose confirm button runs
 * initData again, reloading both the balance and the list.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.IntegralShopAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.IntegralGiftEntity
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.partybuild.IntegralShopViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.DialogView
import com.quamero.jalnovan.view.MultipleStatusView
import com.quamero.jalnovan.view.TitleMenuLayout
import com.lxj.xpopup.impl.LoadingPopupView
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

import org.jetbrains.anko.startActivity

class PartyIntegralShopActivity : BaseActivity() {

    private val TAG = PartyIntegralShopActivity::class.java.simpleName

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            // Opens the screen with a slide in from the right; the back button in initMenu plays
            // the mirrored pair of animations when it finishes.
            activity.startActivity<PartyIntegralShopActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    /**
     * Returns no TitleMenuLayout; the back button and right menu are bound by id in initMenu
     * instead.
     */
    override fun getTitleMenu(): TitleMenuLayout? {
        return null
    }

    private lateinit var adapter: IntegralShopAdapter

    private var materialHeader: MaterialHeader? = null

    /**
     * Created lazily on its first show in doExchange; the scoreorder observer dismisses it in both
     * the success and the failure branch.
     */
    private val loadingView: LoadingPopupView by lazy {
        LoadingViewUtil.init(this)
    }

    /**
     * ViewModelProviders scopes the view model to this activity, so mList and pageCurrent are kept
     * there rather than in activity fields.
     */
    private val integralShopViewModel: IntegralShopViewModel by lazy {
        ViewModelProviders.of(this).get(IntegralShopViewModel::class.java)
    }

    private fun initMenu() {
        findViewById<RelativeLayout>(R.id.layout_back).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }
        findViewById<TextView>(R.id.right_menu).setOnClickListener {
            IntegralExchangeRecordActivity.startAction(this)
        }
    }

    private fun initViews() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshFooter(ClassicsFooter(this))
        // The unchecked cast requires the layout's refresh header to be a MaterialHeader; any
        // other header type throws ClassCastException here.
        materialHeader =
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).refreshHeader as MaterialHeader

        materialHeader?.run {
            setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
            setColorSchemeResources(R.color.red_color)
            setShowBezierWave(true)
        }

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            refreshDatas()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            loadMore()
        }

        // GridLayoutManager extends LinearLayoutManager, so the cast in onScrollStateChanged below
        // succeeds.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 3)

        // The adapter starts from the view model's list; the observers later mutate that same list
        // and pass it back through setData.
        adapter = IntegralShopAdapter(this, integralShopViewModel.mList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            // Holds the direction of the latest scroll step, so reaching the end triggers loading
            // only after a downward scroll.
            var isSlidingToLast = false

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager: LinearLayoutManager? =
                    recyclerView.layoutManager as LinearLayoutManager?

                // 当不滑动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 获取最后一个完全显示的itemPosition
                    val lastVisibleItem = layoutManager?.findLastCompletelyVisibleItemPosition()
                    val totalItemCount = layoutManager?.itemCount

                    // With 20 loaded items, the check passes when position 19 is fully visible and
                    // the last dy was positive; autoLoadMore then fires the load-more listener,
                    // which calls loadMore. Stopping at the bottom after an upward scroll does not
                    // trigger it.
                    if (totalItemCount != null && lastVisibleItem == totalItemCount - 1 && isSlidingToLast) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // 大于0表示正在向下滑动，小于等于0表示停止或向上滑动
                isSlidingToLast = dy > 0
            }
        })


        // The page starts in the empty state until the refresh observer switches it to content,
        // empty or error.
        findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()

        adapter.setOnListItemClickListener(object : OnItemClickListener {
            override fun <T> onItemClick(idx: Int, entity: T) {
                if(entity is IntegralGiftEntity) {
                    // The confirmation text embeds the gift's scorePrice and giftName.
                    val msg = "确定消耗 ${entity.scorePrice} 积分兑换 ${entity.giftName}?"
                    showExchangeView(msg, entity)
                }
            }
        })

    }

    private fun initData() {
        val token = integralShopViewModel.getToken()
        // With a null or empty token neither the balance request nor the first refresh is sent.
        if (token.isNullOrEmpty()) {
            showToast("token信息为空")
            return
        }
        // The balance query sends no parameters; its result arrives in scoreaccountLiveData.
        integralShopViewModel.scoreaccount(
            RequestEntity(
                headers = mapOf(
                    Pair(
                        "Authorization",
                        "bearer ${integralShopViewModel.getToken()}"
                    )
                ),
                map = mapOf<String, String>()
            )
        )

        // autoRefresh fires the refresh listener, which runs refreshDatas for page 1.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    private fun initEvent() {

        integralShopViewModel.scoreorderLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, "$result")
            val response = result.getOrNull()
            // Only code 0 counts as success; any other code goes to the else branch, which toasts
            // only when the result carries an exception message.
            if (response?.code == 0) {
                showExchangeSuccess()
            } else {
                val msg = result.exceptionOrNull()?.message
                if (msg != null) {
                    showToast(msg)
                }
            }
            // Dismissed in every case so the loading popup shown by doExchange never stays open.
            loadingView.dismiss()
        })

        integralShopViewModel.scoreaccountLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, "$result")

            val response = result.getOrNull()
            if(response != null) {
                val totalBalance = response.data.totalBalance

                findViewById<TextView>(R.id.tv_wdjf).text = "$totalBalance"
            } else {
                val msg = result.exceptionOrNull()?.message
                if(msg != null) {
                    showToast(msg)
                }
            }
        })

        integralShopViewModel.refreshLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, "$result")
            val response = result.getOrNull()
            if (response != null) {
                val list = response.data.records
                // refreshDatas cleared mList before sending, so adding this page yields exactly
                // the first page.
                if (list.isNullOrEmpty()) {
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()
                } else {
                    integralShopViewModel.mList.addAll(list)
                    adapter.setData(integralShopViewModel.mList)
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
                }

            } else {
                findViewById<MultipleStatusView>(R.id.multipleStatusView).showError()
                val msg = result.exceptionOrNull()?.message
                if (msg != null) {
                    showToast(msg)
                }
            }
            // Ends the refresh spinner whatever the outcome.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        })

        integralShopViewModel.loadMoreLiveData.observe(this, Observer { result ->
            LogUtil.d(TAG, "$result")
            val response = result.getOrNull()
            if (response != null) {
                val list = response.data.records
                if (list.isNullOrEmpty()) {
                    showToast("没有更多数据")
                    // Undoes the increment made in loadMore: if page 3 comes back empty,
                    // pageCurrent returns to 2 and the next load-more asks for page 3 again.
                    integralShopViewModel.pageCurrent -= 1
                } else {
                    integralShopViewModel.mList.addAll(list)
                    adapter.setData(integralShopViewModel.mList)
                }

            } else {
                // A failed load-more switches the whole view to the error state only when no rows
                // are loaded.
                if (integralShopViewModel.mList.isEmpty()) {
                    findViewById<MultipleStatusView>(R.id.multipleStatusView).showError()
                }
                // A failed page is rolled back the same way so it is requested again next time.
                integralShopViewModel.pageCurrent -= 1
                val msg = result.exceptionOrNull()?.message
                if (msg != null) {
                    showToast(msg)
                }
            }
            // Ends the load-more footer whatever the outcome.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        })

        findViewById<ImageView>(R.id.img_search).setOnClickListener {
            // A blank search box only shows a toast; the search text is read again in refreshDatas
            // when autoRefresh starts the reload.
            val name = findViewById<EditText>(R.id.editName).text.toString().trim();
            if (name.isEmpty()) {
                showToast("请输入商品名检索")
                return@setOnClickListener
            }
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }

    }

    private fun refreshDatas() {
        // Page and list are reset before the request so the observer appends onto an empty list;
        // setData clears the grid at once.
        integralShopViewModel.pageCurrent = 1
        integralShopViewModel.mList.clear()
        adapter.setData(integralShopViewModel.mList)
        val name = findViewById<EditText>(R.id.editName).text.toString().trim();

        integralShopViewModel.refreshData(RequestEntity(
            headers = mapOf(Pair("Authorization", "bearer ${integralShopViewModel.getToken()}")),
            map = LinkedHashMap<String, String>().apply {
                put("current", "${integralShopViewModel.pageCurrent}")
                put("size", "${integralShopViewModel.pageSize}")
                put("state", "0")
                // An empty search box leaves out giftName, so the query is not filtered by name.
                if(name.isNotEmpty()) {
                    put("giftName", name)
                }
            }
        ))
    }

    private fun loadMore() {
        // Incremented before sending; the loadMoreLiveData observer decrements it again on an
        // empty or failed page.
        integralShopViewModel.pageCurrent += 1
        val name = findViewById<EditText>(R.id.editName).text.toString().trim();

        integralShopViewModel.loadMoreData(RequestEntity(
            headers = mapOf(Pair("Authorization", "bearer ${integralShopViewModel.getToken()}")),
            map = LinkedHashMap<String, String>().apply {
                put("current", "${integralShopViewModel.pageCurrent}")
                put("size", "${integralShopViewModel.pageSize}")
                put("state", "0")
                if(name.isNotEmpty()) {
                    put("giftName", name)
                }
            }
        ))
    }

    /**
     * The confirm button runs doExchange with the chosen gift; cancel does nothing.
     */
    private fun showExchangeView(msg: String, b: IntegralGiftEntity) {
        DialogView.showView(
            "提示",
            msg,
            "取消", "兑换"
            , supportFragmentManager, "ExchangeView", object : OnAcceptAgreListener {
                override fun onSelect() {
                    doExchange(b)
                }

                override fun onCancel() {

                }
            }
        )
    }

    private fun showExchangeSuccess() {
        DialogView.showView(
            "提示",
            "兑换成功！您可以在[积分商城->兑换记录]中查看订单信息",
            "取消", "确定"
            , supportFragmentManager, "ExchangeView", object : OnAcceptAgreListener {
                override fun onSelect() {
                    // Runs initData again, which reloads the balance and, through autoRefresh,
                    // resets the list to page 1.
                    initData()
                }

                override fun onCancel() {

                }
            }
        )
    }

    private fun doExchange(entity: IntegralGiftEntity) {
        val header = mapOf(
            Pair(
                "Authorization",
                "bearer ${integralShopViewModel.getToken()}"
            )
        )
        // Orders one unit of the gift, charged at its scorePrice; every value is sent as a string.
        val body = mapOf(
            Pair("address", ""),
            Pair("giftId", "${entity.id}"),
            Pair("orderAmount", "1"),
            Pair("orderCharge", "${entity.scorePrice}")
        )
        // Shown before the request; the scoreorder observer dismisses it when the result arrives.
        loadingView.show()
        integralShopViewModel.scoreorder(RequestEntity(headers = header, map = body))
    }

    /**
     * initEvent registers the observers before initData sends the first requests, so their first
     * results reach the observers.
     */
    override fun init() {
        initMenu()
        initViews()
        initEvent()
        initData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init, because every step of init finds its views by id.
        setContentView(R.layout.activity_party_integral_shop)

        init()
    }
}
