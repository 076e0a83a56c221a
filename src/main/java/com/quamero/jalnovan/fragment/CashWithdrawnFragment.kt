/*
 * Shows a list of cash withdrawal records and opens waybill details when a record is tapped. Data
 * comes from a WithdrawnRecordViewModel: initData sends a request with an authorization header and
 * fixed paging parameters, and initView observes the ViewModel's refreshLiveData to fill a
 * WithdrawAdapter. Both read the same ViewModel list, mList. The observer must be registered in
 * initView for results of the initData request to reach the list.
 */
package com.quamero.jalnovan.fragment

import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.activity.CheckWaybillInfoActivity
import com.quamero.jalnovan.adapter.WithdrawAdapter
import com.quamero.jalnovan.base.BaseFragment
import com.quamero.jalnovan.entity.WithdrawnEntity
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.withdrawn.WithdrawnRecordViewModel
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.showToast

class CashWithdrawnFragment : BaseFragment() {
    private val TAG = javaClass.simpleName
    private lateinit var adapter: WithdrawAdapter
    /**
     * Created on first use and scoped to this fragment, so initView and initData share one
     * instance.
     */
    private val recordViewModel by lazy { ViewModelProviders.of(this).get(WithdrawnRecordViewModel::class.java) }

    companion object {
        fun newInstance():CashWithdrawnFragment{
            return CashWithdrawnFragment()
        }
    }

    /**
     * Rebuilt on every read from the current token, so a token "abc" gives "bearer abc".
     */
    private val header: Map<String, String>
        get() {
            val token = "bearer " + recordViewModel.token
            val headerMap = HashMap<String, String>()
            headerMap["Authorization"] = token
            return headerMap
        }

    /**
     * Paging is fixed at the first page of five, so at most five records are requested.
     */
    private val cashWithdrawnInfo: Map<String, String>
        get() {
            /**
             * 当前页码（current）：1
             * 每一页条数（size）：5
             */

            val current = "1"
            val size = "5"
            val wayParamsMap = HashMap<String, String>()
            wayParamsMap["current"] = current
            wayParamsMap["size"] = size
            return wayParamsMap
        }

    override fun getLayoutId(): Int {
        return R.layout.fragment_cashwithdrawn
    }

    override fun initData() {
        val token = recordViewModel.token
        // A null or empty token skips the request and only shows a toast.
        if (token.isNullOrEmpty()) {
            "用户信息为空，请重新登陆！".showToast()
        } else {
            getCashWithdrawnInfo()
        }
    }

    private fun getCashWithdrawnInfo() {
        // The response is not returned here; it arrives through refreshLiveData, which initView
        // observes.
        recordViewModel.refreshData(RequestEntity(header, cashWithdrawnInfo))
    }

    override fun initView(view: View) {
        val linearLayoutManager = LinearLayoutManager(requireActivity())
        // Both lookups go through the fragment's view, so this must run after the view exists.
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        adapter = WithdrawAdapter(requireActivity(), recordViewModel.mList)
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun <T> onItemClick(idx: Int, entity: T) {
                if (entity is WithdrawnEntity) {
                    // A detail screen opens only for a WithdrawnEntity with a non-null waybillid.
                    entity.waybillid?.let { CheckWaybillInfoActivity.startAction(requireActivity(), it) }
                }
            }
        })

        // Bound to this fragment's view lifecycle, so updates stop once the view is destroyed.
        recordViewModel.refreshLiveData.observe(viewLifecycleOwner, Observer { result ->
            LogUtil.d(TAG,result.toString())
            val response = result.getOrNull()
            // A successful result with a code other than 0 also falls to the else branch, where
            // exceptionOrNull is null and nothing is shown.
            if (response != null && response.code == 0) {
                val withdrawnRecord = response.data
                // An empty or null record list leaves the earlier list and adapter unchanged.
                if (!withdrawnRecord.records.isNullOrEmpty()) {
                    // Records replace the contents of the ViewModel's list, and
                    // that list is scoped to the fragment, so it outlives view recreation.
                    recordViewModel.mList.clear()
                    recordViewModel.mList.addAll(withdrawnRecord.records!!.toMutableList())
                    adapter.setData(recordViewModel.mList)
                }
            } else {
                val t = result.exceptionOrNull()?.message
                // Only a failed result that carries a message produces a toast.
                if (t != null) {
                    t.showToast()
                }

            }
        })
    }
}
