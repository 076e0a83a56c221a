/*
 * Shows a paged, pull-to-refresh list of deduction records for one state and, when an item is
 * tapped, opens a web page to sign or preview its agreement. initView sets up the refresh layout,
 * the list and a scroll listener, then observes four LiveData results from DeductViewModel.
 * Refresh and load-more requests carry the bearer token, the state and the page fields, and their
 * results are appended to the view model's mList, which the adapter displays. A tap sets a pending
 * flag and shows a loading popup; the matching observer consumes the flag, opens the returned URL
 * or shows a toast, and dismisses the popup. An RxBus subscription starts a refresh when a
 * matching event arrives.
 */
package com.quamero.jalnovan.fragment

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.activity.CommonWebActivity
import com.quamero.jalnovan.adapter.DeductListAdapter
import com.quamero.jalnovan.base.BaseFragment
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.DeductEntity
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.waybill.DeductViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.showToast
import com.lxj.xpopup.impl.LoadingPopupView
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_deduct.*

class DeductFragment : BaseFragment() {
    // The view model is scoped to this fragment, so mList and the page counter live outside the
    // view and must be reset explicitly by refreshDatas.
    private val deductViewModel by lazy {
        ViewModelProviders.of(this).get(DeductViewModel::class.java)
    }
    // Assigned in initView; refreshDatas, loadMore and the observers all use it, so none of them
    // may run before initView.
    private lateinit var adapter: DeductListAdapter

    private val TAG = DeductFragment::class.java.simpleName
    private var materialHeader: MaterialHeader? = null
    // Holds the RxBus subscription; clear() disposes it but keeps the container usable, so initBus
    // can add to it again after the view is recreated.
    private val mCompositeDisposable = CompositeDisposable()
    // Set when a sign/preview request is sent; a result replayed to a new observer is ignored.
    private var signPending = false
    private var previewPending = false

    // The bus is observed on the main thread so that autoRefresh touches views on the UI thread;
    // anything that is not an EventEntity is ignored.
    private fun initBus() {
        // 收到 type 为 19 的事件时自动刷新列表
        mCompositeDisposable.add(
            RxBus.instance.toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Any> {
                    override fun accept(t: Any) {
                        if (t is EventEntity) {
                            when (t.type) {
                                19 -> {
                                    refreshLayout.autoRefresh()
                                }
                            }
                        }
                    }
                })
        )
    }

    // Starts the first load through the refresh header, which calls the refresh listener set in
    // initView, so that listener must already be registered.
    override fun initData() {
        refreshLayout.autoRefresh()
    }

    companion object {

        @JvmStatic
        fun newInstance(type: Int): DeductFragment {
            val fragment = DeductFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Resets to page 1 and empties the shared list before the request, so the refresh observer's
    // addAll starts from nothing; without the clear, refreshed records would be appended after the
    // old ones.
    private fun refreshDatas() {
        deductViewModel.pageCurrent = 1
        deductViewModel.mList.clear()
        adapter.setData(deductViewModel.mList)
        deductViewModel.refreshData(
            RequestEntity(
                headers = mapOf("Authorization" to "bearer ${deductViewModel.token}"),
                map = mapOf(
                    "state" to deductViewModel.type.toString(),
                    "current" to deductViewModel.pageCurrent.toString(),
                    "size" to deductViewModel.pageSize.toString()
                )
            )
        )
    }

    // Called by the load-more listener and by the scroll listener's autoLoadMore. After a refresh
    // of page 1, the first call sends current "2"; if that fails, the observer moves pageCurrent
    // back to 1.
    private fun loadMore() {
        // The page number is advanced before the request so that "current" names the next page,
        // and it is rolled back if the request fails.
        deductViewModel.pageCurrent++
        deductViewModel.loadMoreData(
            RequestEntity(
                headers = mapOf("Authorization" to "bearer ${deductViewModel.token}"),
                map = mapOf(
                    "state" to deductViewModel.type.toString(),
                    "current" to deductViewModel.pageCurrent.toString(),
                    "size" to deductViewModel.pageSize.toString()
                )
            )
        )
    }

    private fun openUrl(url: String) {
        CommonWebActivity.Companion.startAction(requireActivity(), "签署协议", url)
    }

    //查询签署地址
    private fun queryManualSignUrl(id: Long) {
        signPending = true
        deductViewModel.manualSign(
            RequestEntity(
                headers = mapOf("Authorization" to "bearer ${deductViewModel.token}"),
                map = mapOf("id" to id.toString())
            )
        )
        loadingView.show()
    }

    //查询协议预览
    private fun queryContractPreview(id: Long) {
        previewPending = true
        deductViewModel.contractPreview(
            RequestEntity(
                headers = mapOf("Authorization" to "bearer ${deductViewModel.token}"),
                map = mapOf("id" to id.toString())
            )
        )
        loadingView.show()
    }

    // Created on first use and shared by sign and preview; whichever observer consumes its pending
    // flag dismisses it.
    private val loadingView: LoadingPopupView by lazy {
        LoadingViewUtil.init(requireActivity())
    }

    override fun initView(view: View) {
        // Copied into the view model so that every list request sends it as "state".
        deductViewModel.type = requireArguments().getInt("type", 0)
        // 设置 Footer 与 Header
        refreshLayout.setRefreshFooter(ClassicsFooter(requireActivity()))
        // The cast requires the header declared in the layout to be a MaterialHeader, or it throws
        // ClassCastException.
        materialHeader = refreshLayout!!.refreshHeader as MaterialHeader
        materialHeader!!.setProgressBackgroundColorSchemeResource(com.quamero.jalnovan.R.color.base_color_text_white)
        materialHeader!!.setColorSchemeResources(com.quamero.jalnovan.R.color.login_register_text_clolor)
        materialHeader!!.setShowBezierWave(true)
        adapter = DeductListAdapter(requireActivity(), deductViewModel.mList)
        recyclerView!!.layoutManager = LinearLayoutManager(requireActivity())
        recyclerView!!.setHasFixedSize(true)
        recyclerView!!.adapter = adapter
        // The empty state stays visible until the first refresh result arrives.
        multipleStatusView!!.showEmpty()

        refreshLayout!!.setOnRefreshListener { refreshDatas() }
        refreshLayout!!.setOnLoadMoreListener { loadMore() }

        // Loads more automatically when scrolling stops with the last item fully visible after a
        // downward drag. For example, with 20 items, position 19 equals 20 - 1, and if the last dy
        // was positive, autoLoadMore runs.
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            var isSlidingToLast = false
            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int
            ) {
                super.onScrollStateChanged(recyclerView, newState)
                val manager =
                    recyclerView.layoutManager as LinearLayoutManager?
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 获取最后一个完全显示的ItemPosition
                    val lastVisibleItem =
                        manager?.findLastCompletelyVisibleItemPosition()
                    val totalItemCount: Int? = manager?.itemCount

                    // 判断是否滚动到底部，并且是向下滚动
                    if (totalItemCount != null) {
                        if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                            refreshLayout.autoLoadMore()
                        }
                    }
                }
            }

            // Only the most recent delta counts, so a final upward nudge before stopping
            // suppresses the automatic load.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                //dx用来判断横向滑动方向，dy用来判断纵向滑动方向
                isSlidingToLast = dy > 0
            }
        })
        // With code 0 and non-empty records, the page is appended and the content is shown; with
        // empty records, the empty state is shown; in any other case, the error state appears with
        // the exception message if there is one. finishRefresh runs in every branch to stop the
        // header.
        deductViewModel.refreshLiveData.observe(viewLifecycleOwner, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val entity = result.getOrNull()
            if (entity != null && entity.code == 0) {
                val list = entity.data.records
                if (list != null && list.isNotEmpty()) {
                    deductViewModel.mList.addAll(list)
                    adapter.setData(deductViewModel.mList)
                    multipleStatusView?.showContent()
                } else {
                    multipleStatusView?.showEmpty()
                }
            } else {
                multipleStatusView?.showError()
                val failure = result.exceptionOrNull()
                failure?.message?.let { msg -> showToast(msg) }
            }
            refreshLayout.finishRefresh()
        })

        // An empty page leaves the list as it is and only shows a toast. On failure, pageCurrent
        // is moved back (for example from 3 to 2), so the next load-more asks for the same page
        // again.
        deductViewModel.loadMoreLiveData.observe(viewLifecycleOwner, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val entity = result.getOrNull()
            if (entity != null && entity.code == 0) {
                val list = entity.data.records
                if (list != null && list.isNotEmpty()) {
                    deductViewModel.mList.addAll(list)
                    adapter.setData(deductViewModel.mList)
                } else {
                    showToast("没有更多数据！")
                }
            } else {
                deductViewModel.pageCurrent--
                multipleStatusView?.showError()
                val failure = result.exceptionOrNull()
                failure?.message?.let { msg -> showToast(msg) }
            }
            refreshLayout.finishLoadMore()
        })

        deductViewModel.manualSignLiveData.observe(viewLifecycleOwner, Observer { result ->
            if (!signPending) return@Observer
            // The flag is cleared before handling, so a later delivery of the same value to this
            // observer is dropped.
            signPending = false
            LogUtil.d(TAG, result.toString())
            val entity = result.getOrNull()
            // shortUrl is preferred; longUrl is used only when shortUrl is null or empty.
            if (entity != null && entity.code == 0) {
                val data = entity.data
                if (!data.shortUrl.isNullOrEmpty()) {
                    openUrl(data.shortUrl)
                } else if (!data.longUrl.isNullOrEmpty()) {
                    openUrl(data.longUrl)
                } else {
                    showToast("签署连接为空")
                }
            } else {
                val failure = result.exceptionOrNull()
                failure?.message?.let { msg -> showToast(msg) }
            }
            loadingView.dismiss()
        })

        // The preview result's data is a string; its newlines are removed before it is passed as
        // the page address.
        deductViewModel.contractPreviewLiveData.observe(viewLifecycleOwner, Observer { result ->
            if (!previewPending) return@Observer
            previewPending = false
            LogUtil.d(TAG, result.toString())
            val entity = result.getOrNull()
            if (entity != null && entity.code == 0) {
                val data = entity.data
                if (!data.isNullOrEmpty()) {
                    CommonWebActivity.Companion.startAction(
                        requireActivity(),
                        "详情",
                        data.replace("\n", "")
                    )
                } else {
                    showToast("预览地址为空")
                }
            } else {
                val failure = result.exceptionOrNull()
                failure?.message?.let { msg -> showToast(msg) }
            }
            loadingView.dismiss()
        })

        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun <T> onItemClick(idx: Int, entity: T) {
                // This unchecked cast relies on the adapter passing DeductEntity items; any
                // signState other than 0 or 1 does nothing.
                val deductEntity = entity as DeductEntity
                // 签署状态：0-获取签署地址，1-预览协议
                when (deductEntity.signState) {
                    0 -> queryManualSignUrl(deductEntity.id)
                    1 -> queryContractPreview(deductEntity.id)
                }
            }
        })
        // Subscribed once per view creation; the clear in onDestroyView keeps a recreated view
        // from adding a second subscription.
        initBus()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mCompositeDisposable.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        mCompositeDisposable.clear()
    }

    // This layout supplies the synthetic view references used above, such as refreshLayout,
    // recyclerView and multipleStatusView.
    override fun getLayoutId(): Int = R.layout.fragment_deduct
}
