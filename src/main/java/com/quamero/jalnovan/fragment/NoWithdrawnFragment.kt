/*
 * Shows the first page of not-yet-withdrawn records in a list and opens a waybill's details when a
 * row is tapped. initData first checks the view model's token, then getNoCashWithdrawnInfo sends a
 * request with a bearer header and paging parameters through refreshData. The observer registered
 * in initView receives the result from refreshLiveData. On success it replaces the view model's
 * mList, which the adapter was built on, and hands that list back to the adapter. On failure it
 * shows the exception message as a toast.
 */
package com.quamero.jalnovan.fragment

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quamero.jalnovan.R
import com.quamero.jalnovan.activity.CheckWaybillInfoActivity
import com.quamero.jalnovan.adapter.NoWithdrawAdapter
import com.quamero.jalnovan.base.BaseFragment
import com.quamero.jalnovan.entity.NotWithdrawnEntity
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.NotWithdrawnRecord
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.ui.withdrawn.NotWithdrawnViewModel
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast

/**
 *待提现Fragment
 * */
class NoWithdrawnFragment : BaseFragment() {

    private val TAG: String = NoWithdrawnFragment::class.java.simpleName

    /**
     * 适配器
     * */
    private lateinit var adapter: NoWithdrawAdapter

    /**
     * Obtained lazily and scoped to this fragment, so mList and the token come from the same
     * instance across configuration changes.
     */
    private val notWithdrawnViewModel: NotWithdrawnViewModel by lazy { ViewModelProviders.of(this).get(NotWithdrawnViewModel::class.java) }

    companion object {
        fun newInstance(): NoWithdrawnFragment = NoWithdrawnFragment()
    }

    private fun getNoCashWithdrawnInfo() {
        // The header value is the token with a "bearer " prefix, so a token "abc" becomes "bearer
        // abc".
        val headers = mapOf("Authorization" to "bearer " + notWithdrawnViewModel.token)
        // Requests page 1 with size 5, so at most five records are shown and no later pages are
        // fetched.
        val params = mapOf("current" to "1", "size" to "5")
        val getNoCashWithdrawnInfoRequest = RequestEntity(headers, params)
        notWithdrawnViewModel.refreshData(getNoCashWithdrawnInfoRequest)
    }

    override fun getLayoutId(): Int = R.layout.fragment_nowithdrawn

    override fun initView(view: View) {
        val linearLayoutManager = LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        adapter = NoWithdrawAdapter(requireActivity(), notWithdrawnViewModel.mList)
        // Checkboxes are hidden because this list is only for viewing.
        adapter.setShowCheckBox(false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun <T> onItemClick(i: Int, t: T) {
                if (t is NotWithdrawnEntity) {
                    // Only items that are NotWithdrawnEntity with a non-null waybillid open the
                    // detail screen; other taps do nothing.
                    t.waybillid?.run { CheckWaybillInfoActivity.startAction(requireActivity(), this) }
                }
            }
        })
        // Bound to viewLifecycleOwner so the observer is removed when the view is destroyed and
        // does not touch a stale adapter.
        notWithdrawnViewModel.refreshLiveData.observe(viewLifecycleOwner, Observer {
            LogUtil.d(TAG,it.toString())
            val response: ResponseEntity<NotWithdrawnRecord>? = it.getOrNull()
            // A code of 0 counts as success; a non-null response with any other code falls to the
            // else branch, where exceptionOrNull is null and no toast appears.
            if (response != null && response.code == 0) {
                // A successful but empty or null record list leaves the current list and display
                // unchanged.
                if (!response.data.records.isNullOrEmpty()) {
                    // Only the first page is requested, so its records replace the view model's
                    // list, and that list is then passed back to the adapter.
                    notWithdrawnViewModel.mList.clear()
                    notWithdrawnViewModel.mList.addAll(response.data.records!!)
                    adapter.setData(notWithdrawnViewModel.mList)
                }
            } else {
                it.exceptionOrNull()?.run {  this.message?.showToast() }
            }
        })
    }

    override fun initData() {
        // A null or empty token shows a re-login prompt and sends no request.
        notWithdrawnViewModel.token.run {
            if (this.isNullOrEmpty()) {
                "用户信息为空，请重新登陆！".showToast()
            } else {
                getNoCashWithdrawnInfo()
            }
        }
    }
}
