/*
 * Shows one read-status page of app messages in a pull-to-refresh list and lets the user mark them
 * read, ignore or delete them, one at a time or in batch, or confirm a waybill charge. Each action
 * builds a RequestEntity with a bearer Authorization header and string params and hands it to
 * AppMsgViewModel. Results return through LiveData observers registered once in initView; these
 * toast, dismiss the loading popup and, on success, call refreshDatas to reload from page 1. The
 * message list is the view model's mList, which MsgAdapter shares: refresh clears it, and
 * load-more appends the next page to it. RxBus events, subscribed only between onResume and
 * onPause, switch batch-selection mode on and off.
 */
package com.quamero.jalnovan.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.MsgAdapter
import com.quamero.jalnovan.base.BaseFragment
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.interface_.OnMsgSelectListener
import com.quamero.jalnovan.logic.model.AppMsgRecord
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.ui.appmsg.AppMsgViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.DialogView
import com.quamero.jalnovan.view.MultipleStatusView
import com.lxj.xpopup.impl.LoadingPopupView
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

class MsgFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(type: Int) = MsgFragment().apply {
            arguments = Bundle().apply {
                putInt("type", type)
            }
        }
    }

    private val TAG = MsgFragment::class.java.simpleName
    private var materialHeader: MaterialHeader? = null
    private lateinit var adapter: MsgAdapter
    /**
     * initView returns before the observer block once this is true, so a second initView on the
     * same fragment instance cannot register the LiveData observers twice. Those observers use the
     * fragment, not its view, as lifecycle owner.
     */
    private var observersAdded = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_msg
    }


    /**
     * Holds only the RxBus subscription from initBus. onPause clears it and onResume adds a fresh
     * one.
     */
    private val mCompositeDisposable = CompositeDisposable()//管理订阅者者
    /**
     * The view model is scoped to this fragment, so each MsgFragment instance keeps its own
     * msgType, page counter and list.
     */
    private val appMsgViewMode: AppMsgViewModel by lazy {
        ViewModelProviders.of(this).get(AppMsgViewModel::class.java)
    }

    /**
     * The popup is built on first use. Every request helper shows it, and the matching observer
     * dismisses it on both success and failure.
     */
    private val loadingView: LoadingPopupView by lazy {
        LoadingViewUtil.init(requireActivity())
    }

    /**
     * If the token is null or empty, only a toast appears and nothing loads. Otherwise autoRefresh
     * fires the refresh listener installed in initView, which runs refreshDatas.
     */
    override fun initData() {
        val token = appMsgViewMode.token
        if (token.isNullOrEmpty()) {
            showToast("用户信息为空，请重新登陆！")
            return
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun initView(view: View) {
        // msgType must be set before the adapter is built below, because MsgAdapter receives it at
        // construction.
        arguments?.let {
            appMsgViewMode.msgType = it.getInt("type", 0)
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setRefreshFooter(ClassicsFooter(requireActivity()))
        // The cast requires the layout's refresh header to be a MaterialHeader; any other header
        // type throws ClassCastException here.
        materialHeader = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .refreshHeader as MaterialHeader
        materialHeader!!.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
        materialHeader!!.setColorSchemeResources(R.color.login_register_text_clolor)
        materialHeader!!.setShowBezierWave(
            true
        )
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            refreshDatas()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            loadMore()
        }

        // The adapter gets the same mList instance the view model holds. Refresh and load-more
        // mutate that list and then call setData.
        adapter = MsgAdapter(
            requireActivity(),
            appMsgViewMode.mList,
            appMsgViewMode.msgType
        )

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = this@MsgFragment.adapter
            // Load-more starts when scrolling stops with the last item fully visible and the
            // latest scroll delta pointing down. Example: with 20 items, a last completely visible
            // position of 19 equals 20 - 1, so autoLoadMore runs if dy was positive.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                var isSlidingToLast = false
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // onScrolled fires many times per gesture, so this keeps only the direction of
                    // the final delta before the idle state.
                    isSlidingToLast = dy>0
                }
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val layoutManager=recyclerView.layoutManager as LinearLayoutManager?
                    if(newState== RecyclerView.SCROLL_STATE_IDLE){
                        val lastVisibleItem = layoutManager?.findLastCompletelyVisibleItemPosition()
                        val totalItemCount = layoutManager?.itemCount
                        // With an empty list, findLastCompletelyVisibleItemPosition gives -1 and
                        // itemCount - 1 is also -1, so this check passes there too.
                        if(totalItemCount!=null&&lastVisibleItem!=null&&lastVisibleItem==totalItemCount-1){
                            if(isSlidingToLast){
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
                            }
                        }
                    }
                }
            })
        }

        // The empty state stays until the first refresh result replaces it with content or an
        // error.
        requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()

        adapter.setOnMsgSelectListener(object : OnMsgSelectListener {
            override fun onAgree(waybillOtherId: Long?) {
                // A null waybill id is dropped silently. Otherwise a confirmation dialog opens
                // before any request is sent.
                waybillOtherId?.let {
                    showAgreeView(it)
                }
            }

            override fun onDelect(ids: String) {
                doDelete(ids)
            }

            override fun onIgnore(ids: String) {
                doIgnore(ids)
            }

            override fun onRead(ids: String) {
                doRead(ids)
            }
        })

        // Each batch button takes the adapter's selected ids. With nothing selected it toasts and
        // sends nothing. layout_yd marks read, layout_hv ignores and layout_sc deletes.
        requireView().findViewById<RelativeLayout>(R.id.layout_yd).setOnClickListener {
            val selectPos = adapter.getSelectPos()
            if (selectPos.isNullOrEmpty()) {
                showToast("请选择消息")
                return@setOnClickListener
            }
            doRead(selectPos)
        }

        requireView().findViewById<RelativeLayout>(R.id.layout_hv).setOnClickListener {
            val selectPos = adapter.getSelectPos()

            if (selectPos.isNullOrEmpty()) {
                showToast("请选择消息")
                return@setOnClickListener
            }
            doIgnore(selectPos)
        }

        requireView().findViewById<RelativeLayout>(R.id.layout_sc).setOnClickListener {
            val selectPos = adapter.getSelectPos()
            if (selectPos.isNullOrEmpty()) {
                showToast("请选择消息")
                return@setOnClickListener
            }
            doDelete(selectPos)
        }

        if (observersAdded) return
        observersAdded = true

        // The three action observers treat a result as success only when it holds a response with
        // code 0. Success toasts and reloads from page 1. On failure only an exception message is
        // shown, so a response with a non-zero code produces no toast.
        appMsgViewMode.driverAgreeLiveData.observe(this,
            Observer<Result<ResponseEntity<String>>> { result ->
                LogUtil.d(TAG, result.toString())
                if (result.getOrNull() != null && result.getOrNull()!!.code == 0) {
                    showToast("处理成功")
                    refreshDatas()
                } else {
                    result.exceptionOrNull()?.message?.let { showToast(it) }
                }

                loadingView.dismiss()
            })

        appMsgViewMode.updateMsgStatusLiveData.observe(this,
            Observer<Result<ResponseEntity<String>>> { result ->
                LogUtil.d(TAG, result.toString())
                if (result.getOrNull() != null && result.getOrNull()!!.code == 0) {
                    showToast("操作成功")
                    refreshDatas()
                } else {
                    result.exceptionOrNull()?.message?.let { showToast(it) }
                }

                loadingView.dismiss()
            })

        appMsgViewMode.delMsgLiveData.observe(this,
            Observer<Result<ResponseEntity<String>>> { result ->
                LogUtil.d(TAG, result.toString())
                if (result.getOrNull() != null && result.getOrNull()!!.code == 0) {
                    showToast("删除成功")
                    refreshDatas()
                } else {
                    result.exceptionOrNull()?.message?.let { showToast(it) }
                }

                loadingView.dismiss()
            })


        // refreshDatas has already emptied mList, so appending here replaces the list with page 1.
        // Null or empty records show the empty state. Any failure shows the error view.
        // finishRefresh always runs so the header spinner stops.
        appMsgViewMode.refreshLiveData.observe(this,
            Observer<Result<ResponseEntity<AppMsgRecord>>> { result ->
                LogUtil.d(TAG, result.toString())
                if (result.getOrNull() != null && result.getOrNull()!!.code == 0) {
                    val records = result.getOrNull()!!.data.records

                    if (records.isNullOrEmpty()) {
                        requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)
                            .showEmpty()
                    } else {
                        appMsgViewMode.mList.addAll(records)
                        adapter.setData(appMsgViewMode.mList)

                        requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)
                            .showContent()
                    }


                } else {
                    requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)
                        .showError()

                    result.exceptionOrNull()?.message?.let { showToast(it) }
                }

                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .finishRefresh()
            })

        // Successful pages are appended to mList. An empty page only toasts and keeps pageCurrent
        // at the page just requested. finishLoadMore always runs.
        appMsgViewMode.loadMoreLiveData.observe(
            this,
            Observer<Result<ResponseEntity<AppMsgRecord>>> { result ->
                LogUtil.d(TAG, result.toString())
                if (result.getOrNull() != null && result.getOrNull()!!.code == 0) {
                    val records = result.getOrNull()!!.data.records

                    if (records.isNullOrEmpty()) {
                        showToast("没有更多数据")
                    } else {
                        appMsgViewMode.mList.addAll(records)
                        adapter.setData(appMsgViewMode.mList)
                    }
                } else {
                    // loadMore raised pageCurrent before sending, so undoing it on failure makes
                    // the next attempt ask for the same page. Example: pages 1 to 2 are loaded, a
                    // request for 3 fails, the counter returns to 2, and the next load-more asks
                    // for 3 again.
                    appMsgViewMode.pageCurrent -= 1
                    // The error view appears only when nothing is listed, so a failed later page
                    // keeps the messages already shown.
                    if (appMsgViewMode.mList.isEmpty()) {
                        requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)
                            .showError()
                    }
                    result.exceptionOrNull()?.message?.let { showToast(it) }
                }
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .finishLoadMore()
            })
    }


    /**
     * Events are delivered on the main thread because showBatch changes view visibility. Type 8
     * enters batch mode, type 9 leaves it, and any other event or type is ignored.
     */
    private fun initBus() {
        val disposable = RxBus.instance.toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it is EventEntity) {
                    when (it.type) {
                        8 -> {
                            showBatch(true)
                        }
                        9 -> {
                            showBatch(false)
                        }
                    }
                }
            }
        mCompositeDisposable.add(disposable)
    }

    private fun loadMore() {
        // The counter is raised before the params are built, so "current" carries the next page
        // number.
        appMsgViewMode.pageCurrent += 1
        val token = appMsgViewMode.token
        val headParams = mapOf(
            "Authorization"
                to "bearer $token"
        )

        val params = mutableMapOf(
            "readstatus" to appMsgViewMode.msgType.toString(),
            "current" to appMsgViewMode.pageCurrent.toString(),
            "size" to appMsgViewMode.pageSize.toString(),
        )

        appMsgViewMode.loadMoreData(
            RequestEntity(
                headParams,
                params
            )
        )
    }


    private fun refreshDatas() {
        // The page counter and list are reset, and the empty list is pushed to the adapter before
        // the request, so old rows disappear while the reload runs.
        appMsgViewMode.pageCurrent = 1
        appMsgViewMode.mList.clear()
        adapter.setData(appMsgViewMode.mList)
        val token = appMsgViewMode.token
        val headParams = mapOf(
            "Authorization"
                to "bearer $token"
        )

        val params = mutableMapOf(
            "readstatus" to appMsgViewMode.msgType.toString(),
            "current" to appMsgViewMode.pageCurrent.toString(),
            "size" to appMsgViewMode.pageSize.toString(),
        )

        appMsgViewMode.refreshData(
            RequestEntity(headParams, params)
        )
    }


    /**
     * Like doIgnore and doRead, this passes ids unchanged as the "id" param, whether it comes from
     * one row or from getSelectPos.
     */
    private fun doDelete(ids: String) {
        doDeleteMsg(ids)
    }

    private fun doIgnore(ids: String) {
        // The second argument becomes readstatus: 2 here, 1 in doRead.
        doUpdateMsg(ids, 2)
    }

    private fun doRead(ids: String) {
        doUpdateMsg(ids, 1)
    }

    /**
     * The loading popup is shown before the call, and the updateMsgStatusLiveData observer
     * dismisses it.
     */
    private fun doUpdateMsg(ids: String, type: Int) {
        val token = appMsgViewMode.token
        val headParams = mapOf(
            "Authorization"
                    to "bearer $token"
        )

        val params = mutableMapOf(
            "id" to ids,
            "readstatus" to type.toString()
        )
        loadingView.show()
        appMsgViewMode.updateMsgStatus(
            RequestEntity(headParams, params)
        )
    }

    /**
     * Same pattern as doUpdateMsg, but only "id" is sent and the result arrives through
     * delMsgLiveData.
     */
    private fun doDeleteMsg(ids: String) {
        val token = appMsgViewMode.token
        val headParams = mapOf(
            "Authorization"
                    to "bearer $token"
        )

        val params = mutableMapOf(
            "id" to ids
        )
        loadingView.show()
        appMsgViewMode.delMsg(
            RequestEntity(headParams, params)
        )
    }


    /**
     * Only the dialog's onSelect sends the request. Cancelling does nothing.
     */
    private fun showAgreeView(b: Long) {
        DialogView.showView(
            "确定后将从你的运费中扣除相关费用金额！", childFragmentManager, "AgreeView", object :
                OnAcceptAgreListener {
                override fun onSelect() {
                    doWaybillOtherAgree(b)
                }

                override fun onCancel() {
                }
            })
    }


    /**
     * The result arrives through driverAgreeLiveData, whose observer dismisses the popup and
     * refreshes on success.
     */
    private fun doWaybillOtherAgree(waybillOtherId: Long) {

        val token = appMsgViewMode.token
        val headParams = mapOf(
            "Authorization"
                    to "bearer $token"
        )

        val params = mutableMapOf(
            "id" to waybillOtherId.toString()
        )
        loadingView.show()
        appMsgViewMode.driverAgree(
            RequestEntity(headParams, params)
        )
    }


    /**
     * Clearing here and resubscribing in onResume means batch events are handled only while the
     * fragment is resumed.
     */
    override fun onPause() {
        super.onPause()
        mCompositeDisposable.clear()
    }

    override fun onResume() {
        super.onResume()
        initBus()
    }

    /**
     * Entering batch mode is refused with a toast when the adapter holds no data; in that case
     * setIsBatch is not called either. Leaving batch mode always hides the operation bar and
     * clears the adapter's batch flag.
     */
    private fun showBatch(batch: Boolean) {
        if (batch) {
            val data = adapter.mDatas
            if (data.size == 0) {
                showToast("数据为空！")
                return
            }
            requireView().findViewById<LinearLayout>(R.id.layout_operation).visibility =
                View.VISIBLE
            hideMenu()
        } else {
            requireView().findViewById<LinearLayout>(R.id.layout_operation).visibility =
                View.GONE
        }
        adapter.setIsBatch(batch)
    }


    /**
     * Type 0 shows all three buttons, type 1 hides read, and type 2 hides read and ignore. Any
     * other msgType leaves visibility unchanged. Since msgType is the readstatus queried and read
     * and ignore set 1 and 2, list 1 hides the read action and list 2 hides both status actions.
     */
    private fun hideMenu() {
        when (appMsgViewMode.msgType) {
            0 -> {
                requireView().findViewById<RelativeLayout>(R.id.layout_yd).visibility =
                    View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.layout_hv).visibility =
                    View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.layout_sc).visibility =
                    View.VISIBLE
            }
            1 -> {
                requireView().findViewById<RelativeLayout>(R.id.layout_yd).visibility =
                    View.GONE
                requireView().findViewById<RelativeLayout>(R.id.layout_hv).visibility =
                    View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.layout_sc).visibility =
                    View.VISIBLE
            }
            2 -> {
                requireView().findViewById<RelativeLayout>(R.id.layout_yd).visibility =
                    View.GONE
                requireView().findViewById<RelativeLayout>(R.id.layout_hv).visibility =
                    View.GONE
                requireView().findViewById<RelativeLayout>(R.id.layout_sc).visibility =
                    View.VISIBLE
            }
        }
    }
}
