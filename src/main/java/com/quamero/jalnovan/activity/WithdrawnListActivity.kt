/*
 * Shows the user's not-yet-withdrawn waybill amounts in a paged, pull-to-refresh list, lets them
 * pick entries, and returns the picked waybills, total and payout account to the calling screen as
 * an activity result. The pay account, bank, name and type arrive as intent extras and are stored
 * in NotWithdrawnViewModel, which also holds the shared list, page counter, token and scroll
 * state. Refresh and load-more build a bearer-authorised request, and two LiveData observers
 * append the returned records to the view model's list and push it into the adapter. Confirming
 * runs through doSelect, an optional account dialog, doSelectMoney and showSelectView before the
 * result intent is set and the activity finishes.
 */
package com.quamero.jalnovan.activity

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.WithDrawnSelectAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.NotWithdrawnEntity
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.interface_.OnButtonClickListener
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.withdrawn.NotWithdrawnViewModel
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.DialogView
import com.quamero.jalnovan.view.TipsView
import com.quamero.jalnovan.view.TitleMenuLayout
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import kotlinx.android.synthetic.main.activity_withdrawn_list.*
import java.math.BigDecimal

class WithdrawnListActivity : BaseActivity() {
    private val TAG = WithdrawnListActivity::class.java.simpleName
    private lateinit var materialHeader: MaterialHeader
    private lateinit var adapter: WithDrawnSelectAdapter
    /**
     * ViewModelProviders.of(this) scopes the view model to this activity, so the list, page
     * counter and flags it holds outlive configuration changes of the same screen.
     */
    private val notWithdrawnViewModel by lazy {
        ViewModelProviders.of(this).get(NotWithdrawnViewModel::class.java)
    }

    /**
     * Order matters: initView creates the adapter and the LiveData observers that initData's
     * autoRefresh relies on, so initData must run last.
     */
    override fun init() {
        initMenu()
        initView()
        initData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before init because the synthetic view references used in init resolve
        // against this inflated layout.
        setContentView(R.layout.activity_withdrawn_list)
        init()
    }

    /**
     * 初始化基础数据
     */
    private fun initData() {
        // Loading starts only with a non-null, non-empty token. Otherwise a toast asks the user to
        // log in again and the list is never requested.
        val token = notWithdrawnViewModel.getToken()
        if (!token.isNullOrEmpty()) {
            refreshLayout.autoRefresh()
        } else {
            showToast("用户信息为空，请重新登陆！")
        }
    }

    /**
     * 初始化菜单栏
     */
    private fun initMenu() {
        layout_back.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }

        // Toggles select-all. The flag lives in the view model, the label switches between its two
        // texts, and adapter.setSelect applies the state to every row.
        tv_select.setOnClickListener {
            if (!notWithdrawnViewModel.isSelectAll) {
                tv_select.text = "取消"
                notWithdrawnViewModel.isSelectAll = true
                adapter.setSelect(true)
            } else {
                tv_select.text = "全选"
                notWithdrawnViewModel.isSelectAll = false
                adapter.setSelect(false)
            }
        }
        right_menu.setOnClickListener {
            doSelect()
        }
    }

    /**
     * Validates the adapter's current selection before any withdrawal dialog is shown.
     */
    private fun doSelect() {
        val mList = adapter.getSelectInfo()
        if (mList.size == 0) {
            showToast("请选择提现金额！")
            return
        }
        // With several items picked, any item carrying all three of payaccount, paybank and
        // payname blocks the whole selection with a tip, because such waybills may only be
        // withdrawn on their own.
        if (mList.size > 1) {
            for (entity in mList) {
                if (!entity.payaccount.isNullOrEmpty() && !entity.paybank.isNullOrEmpty() && !entity.payname.isNullOrEmpty()) {
                    showAppointAccountTips("选择的金额中存在企业指定银行卡账户提现的运单，指定账户提现的运单只能进行单选操作。")
                    return
                }
            }

        } else {
            // A single item with a designated account first needs the user to confirm that payee
            // and account. A single item without one, or several items with none designated, go
            // straight to doSelectMoney.
            val entity = mList[0]
            if (!entity.payaccount.isNullOrEmpty() && !entity.paybank.isNullOrEmpty() && !entity.payname.isNullOrEmpty()) {
                val tipsContent = "该运费为企业指定结算账户,收款人：${entity.payname},账户：${entity.payaccount},确定要提现到该账户？"
                // These non-null assertions hold because the isNullOrEmpty checks above have just
                // passed for all three fields.
                val payAccount = entity.payaccount!!
                val payBank = entity.paybank!!
                val payName = entity.payname!!
                selectTipsView(tipsContent, mList, payAccount, payBank, payName)
                return
            }
        }
        doSelectMoney(mList)
    }


    private fun doSelectMoney(mList: ArrayList<NotWithdrawnEntity>) {
        // The designated account is used only when the list has exactly one item with all three
        // fields set. For example, two items make singleOrNull return null, so the account comes
        // from the view model's intent extras.
        val appointed = mList.singleOrNull()?.takeIf {
            !it.payaccount.isNullOrEmpty() && !it.paybank.isNullOrEmpty() && !it.payname.isNullOrEmpty()
        }
        val payAccount = appointed?.payaccount ?: notWithdrawnViewModel.getPayAccount()
        val payBank = appointed?.paybank ?: notWithdrawnViewModel.getPayBank()
        val payName = appointed?.payname ?: notWithdrawnViewModel.getPayName()

        // Builds a comma-joined id string and sums surplusprice in BigDecimal. Converting to
        // Double happens once, for the intent. For example, ids A and B give "A,B," and the
        // trailing comma is then cut to "A,B".
        val waybills = StringBuffer()
        var totalPrice = BigDecimal.ZERO
        for (entity in mList) {
            waybills.append(entity.waybillid + ",")
            totalPrice = totalPrice.add(BigDecimal.valueOf(entity.surplusprice))
        }
        var waybillIds = waybills.toString()
        if (waybillIds.isNotEmpty() && waybillIds.contains(",")) {
            waybillIds = waybillIds.substring(0, waybillIds.length - 1)
        }
        val price = totalPrice.toDouble()
        val count = mList.size
        val withdrawMsg = "选择的运单数为[ $count 单 ] 总金额为 [ $totalPrice 元 ]，是否需要提现？"
        showSelectView(withdrawMsg, count, price, waybillIds, payAccount, payBank, mList, payName)
    }

    private fun initView() {
        // Missing extras fall back to an empty string or pay type 0. The adapter is later built
        // with this pay type.
        notWithdrawnViewModel.setPayAccount(intent.getStringExtra("payAccount") ?: "")
        notWithdrawnViewModel.setPayBank(intent.getStringExtra("payBank") ?: "")
        notWithdrawnViewModel.setPayName(intent.getStringExtra("payName") ?: "")
        notWithdrawnViewModel.setPayType(intent.getIntExtra("payType", 0))
        // The layout must declare a MaterialHeader as the refresh header, or this cast throws.
        materialHeader = refreshLayout.refreshHeader as MaterialHeader
        refreshLayout.setRefreshFooter(ClassicsFooter(this))
        materialHeader.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
        materialHeader.setColorSchemeResources(R.color.login_register_text_clolor)
        materialHeader.setShowBezierWave(true)
        refreshLayout.setOnRefreshListener {
            refreshDatas()
        }
        refreshLayout.setOnLoadMoreListener {
            loadMore()
        }
        // The adapter receives the view model's own list instance. The observers below add to that
        // list and call setData again.
        adapter = WithDrawnSelectAdapter(this, notWithdrawnViewModel.getMList(), notWithdrawnViewModel.getPayType())
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Triggers load-more when scrolling stops with the last item fully visible, but only if
        // the last scroll moved downward, as recorded by onScrolled.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            var isSlidingToLast = false

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val manager = recyclerView.layoutManager as LinearLayoutManager?
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的itemPosition
                    val lastVisibleItem: Int? = manager?.findLastCompletelyVisibleItemPosition()
                    val totalItemCount: Int? = manager?.itemCount
                    if (totalItemCount != null) {
                        if (lastVisibleItem != null && (lastVisibleItem == totalItemCount - 1) && isSlidingToLast) {
                            refreshLayout.autoLoadMore()
                        }
                    }
                }

            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // 根据dy的值来判断滚动方向
                isSlidingToLast = dy > 0
                LogUtil.d(TAG, "dy=$dy")

                // Hysteresis for the item-visibility flag. While visible, downward dy accumulates
                // until the distance exceeds THRESHOLD, which hides the flag and resets the
                // distance to 0. While hidden, upward dy accumulates until the distance drops
                // below -20, which shows it again.
                if (notWithdrawnViewModel.getDistance() > notWithdrawnViewModel.getTHRESHOLD() && notWithdrawnViewModel.getItemvisible()) {
                    notWithdrawnViewModel.setItemvisible(false)
                    notWithdrawnViewModel.setDistance(0f)
                } else if (notWithdrawnViewModel.getDistance() < -20 && !notWithdrawnViewModel.getItemvisible()) {
                    notWithdrawnViewModel.setItemvisible(true)
                    notWithdrawnViewModel.setDistance(0f)
                }


                // Distance only accumulates in the direction that could flip the current state, so
                // scrolling back and forth does not drift it.
                if (notWithdrawnViewModel.getItemvisible() && dy > 0 || !notWithdrawnViewModel.getItemvisible() && dy < 0) {
                    notWithdrawnViewModel.setDistance(notWithdrawnViewModel.getDistance() + dy)
                }

            }
        })
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun <T> onItemClick(idx: Int, entity: T) {
                val isSelect = entity as? NotWithdrawnEntity != null
            }

            // Opens the waybill detail screen only for a NotWithdrawnEntity with a non-null
            // waybillid.
            override fun <T> onDetialsClick(idx: Int, entity: T) {
                if (entity is NotWithdrawnEntity) {
                    entity.waybillid?.let {
                        CheckWaybillInfoActivity.startAction(this@WithdrawnListActivity, it)
                    }

                }
            }
        })
        // Refresh result: code 0 counts as success. The total is shown and the records are
        // appended to the list that refreshDatas just cleared. No records shows the empty state.
        notWithdrawnViewModel.getRefreshLiveData().observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val response = result.getOrNull()
            if (response != null && response.code == 0) {
                val t = response.data
                val mList = t.records
                val total = t.total
                tv_all_msg.text = "共${total}条数据"
                if (mList != null && mList.isNotEmpty()) {
                    notWithdrawnViewModel.getMList().addAll(mList)
                    adapter.setData(notWithdrawnViewModel.getMList())
                    multipleStatusView.showContent()
                } else {
                    multipleStatusView.showEmpty()
                }
            } else {
                // Failure or a non-zero code shows the error state. A toast appears only when the
                // Result holds an exception with a message.
                multipleStatusView.showError()
                val msg = result.exceptionOrNull()?.message
                msg?.let { showToast(it) }
            }
            // finishRefresh runs on every outcome, so the refresh spinner always stops.
            refreshLayout.finishRefresh()
        })

        notWithdrawnViewModel.getLoadMoreLiveData().observe(this, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val response = result.getOrNull()
            if (response != null && response.code == 0) {
                val t = response.data
                val mList = t.records
                val total = t.total
                tv_all_msg.text = "共${total}条数据"
                if (mList != null && mList.isNotEmpty()) {
                    notWithdrawnViewModel.getMList().addAll(mList)
                    adapter.setData(notWithdrawnViewModel.getMList())
                } else {
                    showToast("没有更多数据")
                }
            } else {
                // A failed page rolls the counter back, so the next load-more asks for the same
                // page again. For example, a failed request for page 2 returns the counter to 1.
                notWithdrawnViewModel.setPageCurrent(notWithdrawnViewModel.getPageCurrent() - 1)
                // The error state replaces the list only when nothing is loaded yet. Otherwise the
                // existing rows stay visible.
                if (notWithdrawnViewModel.getMList().isEmpty()) {
                    multipleStatusView.showError()
                }
                val msg = result.exceptionOrNull()?.message
                msg?.let { showToast(it) }
            }
            refreshLayout.finishLoadMore()
        })

    }

    /**
     * The page counter is incremented before the body is built, so current carries the new page.
     * After a refresh the first load-more sends current=2. Date keys are added only when
     * non-empty.
     */
    private fun loadMore() {
        val pageCurrent = notWithdrawnViewModel.getPageCurrent()
        notWithdrawnViewModel.setPageCurrent(pageCurrent + 1)
        val header = mapOf("Authorization" to "bearer " + notWithdrawnViewModel.getToken())
        val bodyMap = mutableMapOf(
            "current" to "${notWithdrawnViewModel.getPageCurrent()}",
            "size" to "${notWithdrawnViewModel.getPageSize()}"
        )
        if (notWithdrawnViewModel.getStartArea().isNotEmpty()) {
            bodyMap.put("startDate", notWithdrawnViewModel.getStartArea())
        }
        if (notWithdrawnViewModel.getEndArea().isNotEmpty()) {
            bodyMap.put("endDate", notWithdrawnViewModel.getEndArea())
        }
        LogUtil.d(TAG, "mutableMapOf=" + bodyMap)
        notWithdrawnViewModel.loadMoreData(RequestEntity(header, bodyMap))

    }

    /**
     * Resets the page to 1, the date filters and the shared list, then pushes the empty list to
     * the adapter so stale rows disappear before the new request returns.
     */
    private fun refreshDatas() {
        notWithdrawnViewModel.setPageCurrent(1)
        notWithdrawnViewModel.setStartArea("")
        notWithdrawnViewModel.setEndArea("")
        notWithdrawnViewModel.getMList().clear()
        adapter.setData(notWithdrawnViewModel.getMList())
        val header = mapOf("Authorization" to "bearer " + notWithdrawnViewModel.getToken())

        val bodyMap = mutableMapOf(
            "current" to "${notWithdrawnViewModel.getPageCurrent()}",
            "size" to "${notWithdrawnViewModel.getPageSize()}"
        )
        if (notWithdrawnViewModel.getStartArea().isNotEmpty()) {
            bodyMap.put("startDate", notWithdrawnViewModel.getStartArea())
        }
        if (notWithdrawnViewModel.getEndArea().isNotEmpty()) {
            bodyMap.put("endDate", notWithdrawnViewModel.getEndArea())
        }
        notWithdrawnViewModel.refreshData(RequestEntity(header, bodyMap))
    }

    /**
     * On confirm, doSelectMoney works the account out again from the list itself. Cancel does
     * nothing and leaves the selection as it was.
     */
    private fun selectTipsView(
        tipsContent: String,
        mList: ArrayList<NotWithdrawnEntity>,
        payAccount: String,
        payBank: String,
        payName: String
    ) {
        DialogView.showView(
            "提示", tipsContent, "取消", "确定",
            this@WithdrawnListActivity.supportFragmentManager,
            "TXTipsView",
            object : OnAcceptAgreListener {
                override fun onSelect() {
                    doSelectMoney(mList)
                }

                override fun onCancel() {
                }

            }
        )
    }

    /**
     * An informational dialog only. Its button takes no action, so the user must change the
     * selection and try again.
     */
    private fun showAppointAccountTips(tipsContent: String) {
        TipsView.showView(
            tipsContent,
            this@WithdrawnListActivity.supportFragmentManager,
            "AppointAccountTips",
            object : OnButtonClickListener {
                override fun onPositiveClick() {

                }
            }
        )
    }

    /**
     * On confirm, the values computed in doSelectMoney are handed to the doSelect overload that
     * builds the result. Cancel leaves the screen unchanged.
     */
    private fun showSelectView(
        tipsContent: String, totalNumber: Int,
        totalPrice: Double,
        waybillIds: String,
        payAccount: String,
        payBank: String,
        mList: ArrayList<NotWithdrawnEntity>,
        payName: String
    ) {
        DialogView.showView(
            tipsContent,
            this@WithdrawnListActivity.supportFragmentManager,
            "SelectView",
            object : OnAcceptAgreListener {
                override fun onSelect() {
                    doSelect(totalNumber, totalPrice, waybillIds, payAccount, payBank, mList, payName)
                }

                override fun onCancel() {

                }
            }
        )
    }

    /**
     * Packs the withdrawal into the result intent for the caller. The list travels as a
     * Serializable ArrayList, so its entities must serialize at runtime.
     */
    private fun doSelect(
        totalNumber: Int,
        totalPrice: Double,
        waybillIds: String,
        payAccount: String,
        payBank: String,
        mList: ArrayList<NotWithdrawnEntity>,
        payName: String
    ) {
        val intent = Intent()
        intent.putExtra("count", totalNumber)
        intent.putExtra("price", totalPrice)
        intent.putExtra("waybills", waybillIds)
        intent.putExtra("payBank", payBank)
        intent.putExtra("payAccount", payAccount)
        intent.putExtra("withdrawnList", mList)
        intent.putExtra("payName", payName)
        intent.putExtra("payType", notWithdrawnViewModel.getPayType())
        // setResult must come before finish for the caller to receive RESULT_OK with these extras.
        setResult(RESULT_OK, intent)
        finish()

        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
    }

    /**
     * Returns null, so this screen supplies no TitleMenuLayout. Its back, select-all and confirm
     * controls are wired directly in initMenu.
     */
    override fun getTitleMenu(): TitleMenuLayout? {
        return null
    }
}
