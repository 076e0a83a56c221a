/*
 * Shows a paged list of bill records of one type in a pull-to-refresh RecyclerView, with a status
 * view that switches between empty, error and content. A pull to refresh resets the view model's
 * page to 1, clears its shared list and asks for the first page. Scrolling down until the last
 * item is fully visible asks for the next page. Both requests send a bearer token header plus
 * mobile, type, page and size, and their results come back through two LiveData observers that
 * append to the list the adapter was built on.
 */
package com.quamero.jalnovan.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.FrontMoneyAdapter
import com.quamero.jalnovan.base.BaseFragment
import com.quamero.jalnovan.logic.model.FrontMoneyBillRecord
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.ui.frontmoney.FrontMoneyViewModel
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.MultipleStatusView
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class FrontMoneyFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(type: Int) =
            FrontMoneyFragment().apply {
                // The type travels in the arguments bundle and is read back in initView, which
                // falls back to 1 when the key is absent.
                arguments = Bundle().apply {
                    putInt("type", type)
                }
            }
    }

    private val TAG = FrontMoneyFragment::class.java.simpleName

    /**
     * Created lazily and scoped to this fragment, so token, user info, type, page number and the
     * record list all live in the view model rather than here.
     */
    private val frontMoneyViewModel by lazy {
        ViewModelProviders.of(this)[FrontMoneyViewModel::class.java]
    }

    private lateinit var adapter: FrontMoneyAdapter
    private var materialHeader: MaterialHeader? = null


    override fun getLayoutId(): Int {
        return R.layout.fragment_front_money
    }

    /**
     * Either missing value stops the first automatic refresh before any request is made.
     */
    override fun initData() {
        if (frontMoneyViewModel.token.isNullOrEmpty()) {
            showToast("用户信息为空，请重新登陆！")
            return
        }
        if (frontMoneyViewModel.userInfo == null) {
            showToast("用户信息为空，请重新登录")
            return
        }

        // autoRefresh fires the refresh listener set in initView, so it only loads data once that
        // listener and the observers are registered.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun initView(view: View) {

        this.arguments?.let {
            // When arguments are null the view model keeps whatever type it already holds.
            frontMoneyViewModel.type = it.getInt("type", 1)
        }
        // The layout must declare a MaterialHeader, or this cast throws.
        materialHeader = this.view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).refreshHeader as MaterialHeader

        materialHeader?.let {
            it.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
            it.setColorSchemeResources(R.color.login_register_text_clolor)
            it.setShowBezierWave(true)
        }

        this.view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            refreshDatas()
        }

        // The adapter is given the same mList instance that both observers append to and that
        // refreshDatas clears.
        adapter = FrontMoneyAdapter(requireActivity(), frontMoneyViewModel.mList)
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = this@FrontMoneyFragment.adapter
        }

        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Holds whether the latest scroll moved downward, so reaching the bottom by scrolling
            // up never starts a load.
            var isSlidingToLast = false

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lastPosition = layoutManager?.findLastCompletelyVisibleItemPosition()
                    val itemCount = layoutManager?.itemCount
                    // Example: with 10 items, a last completely visible position of 9 and a final
                    // positive dy, loadMore runs. A null layout manager gives a null itemCount and
                    // skips it.
                    if (itemCount != null && lastPosition == itemCount - 1 && isSlidingToLast) {
                        //加载更多
                        loadMore()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                isSlidingToLast = dy > 0
            }
        })
        // The empty state shows until the first result arrives.
        this.view!!.findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()

        frontMoneyViewModel.refreshLiveData.observe(viewLifecycleOwner, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val rawResponse = result.getOrNull()
            // Only a present response with code 0 counts as success. Any other code, or a failed
            // result, shows the error state and toasts the exception message if there is one.
            if (rawResponse != null && rawResponse.code == 0) {
                val responseData = rawResponse.data
                val list = responseData.records
                if (list.isNullOrEmpty()) {
                    this.view!!.findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()
                } else {
                    // Appending is enough here because refreshDatas cleared the list before
                    // sending the request.
                    frontMoneyViewModel.mList.addAll(list)
                    adapter.setData(frontMoneyViewModel.mList)
                    this.view!!.findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
                }

            } else {
                this.view!!.findViewById<MultipleStatusView>(R.id.multipleStatusView).showError()
                result.exceptionOrNull()?.message?.let {
                    showToast(it)
                }
            }
            // Runs in every branch so the header's refresh animation always stops.
            this.view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        })

        frontMoneyViewModel.loadMoreLiveData.observe(viewLifecycleOwner, Observer { result ->
            LogUtil.d(TAG, result.toString())
            val rawResponse = result.getOrNull()
            if (rawResponse != null && rawResponse.code == 0) {
                val responseData = rawResponse.data
                val list = responseData.records
                if (list.isNullOrEmpty()) {
                    // An empty page does not roll back pageCurrent, so the next load asks for the
                    // page after it.
                    showToast("没有更多数据")
                } else {
                    frontMoneyViewModel.mList.addAll(list)
                    adapter.setData(frontMoneyViewModel.mList)
                }
            } else {
                // The page number never drops below 1. For example, a failed request for page 3
                // returns it to 2.
                if (frontMoneyViewModel.pageCurrent > 1) {
                    frontMoneyViewModel.pageCurrent -= 1
                }
                // The error state replaces the list only when nothing is loaded, so rows already
                // shown stay visible.
                if (frontMoneyViewModel.mList.isEmpty()) this.view!!.findViewById<MultipleStatusView>(R.id.multipleStatusView).showError()
                result.exceptionOrNull()?.message?.let {
                    showToast(it)
                }
            }
        })
    }

    private fun refreshDatas() {
        frontMoneyViewModel.pageCurrent = 1
        // The list is cleared before the user check, so a missing user leaves the list empty.
        frontMoneyViewModel.mList.clear()
        adapter.setData(frontMoneyViewModel.mList)
        val headers = mapOf("Authorization" to "bearer ${frontMoneyViewModel.token}")

        val userInfo = frontMoneyViewModel.userInfo
        if (userInfo == null) {
            showToast("用户信息为空，请重新登录")
            return
        }
        // All values are strings. current is always "1" here because the page was just reset.
        val params = mutableMapOf(
            "deiverMobile" to userInfo.mobile,
            "type" to "${frontMoneyViewModel.type}",
            "current" to "${frontMoneyViewModel.pageCurrent}",
            "size" to "${frontMoneyViewModel.pageSize}"
        )
        val requestEntity = RequestEntity(headers, params)
        frontMoneyViewModel.refreshBill(requestEntity)
    }

    private fun loadMore() {
        // The page number advances before the request is sent; a failed load-more lowers it
        // again, so the next call asks for that page once more.
        frontMoneyViewModel.pageCurrent += 1
        val headers = mapOf("Authorization" to "bearer ${frontMoneyViewModel.token}")

        val userInfo = frontMoneyViewModel.userInfo
        if (userInfo == null) {
            showToast("用户信息为空，请重新登录")
            return
        }
        val params = mutableMapOf(
            "deiverMobile" to "${userInfo.mobile}",
            "type" to "${frontMoneyViewModel.type}",
            "current" to "${frontMoneyViewModel.pageCurrent}",
            "size" to "${frontMoneyViewModel.pageSize}"
        )

        val requestEntity = RequestEntity(headers, params)
        frontMoneyViewModel.loadMoreBill(requestEntity)
    }
}
