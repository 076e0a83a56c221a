/*
 * Shows a driver's bidding records in a list and lets the user delete one after confirming in a
 * dialog. The fragment argument "type" is copied into the view model's msgType and sent as
 * "isValid" with every list request. Requests go through the view model. Their results arrive on
 * recordLiveData and delRecordLiveData, whose observers refill the shared mList, switch the status
 * view between content, empty and error, and dismiss the loading view. A successful delete
 * triggers a fresh list request, while RxBus events of type 8 and 9 turn the adapter's batch mode
 * on and off.
 */
package com.quamero.jalnovan.fragment

import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.BiddingRecordAdapter
import com.quamero.jalnovan.base.BaseFragment
import com.quamero.jalnovan.entity.BiddingRecordEntity
import com.quamero.jalnovan.entity.EventEntity
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.interface_.OnBiddingListener
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.ui.biddingrecord.BiddingRecordViewModel
import com.quamero.jalnovan.utils.LoadingViewUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.RxBus
import com.quamero.jalnovan.utils.showToast
import com.quamero.jalnovan.view.DialogView
import com.quamero.jalnovan.view.MultipleStatusView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * 投标记录
 */
class BiddingRecordFragment : BaseFragment() {


    private val TAG = BiddingRecordFragment::class.java.simpleName
    private val mCompositeDisposable = CompositeDisposable()
    private lateinit var adapter: BiddingRecordAdapter
    /**
     * Set just before a delete request and cleared by the next delRecordLiveData emission, so the
     * observer ignores values arriving while no delete is outstanding, such as the last result
     * LiveData replays to a new observer.
     */
    private var delPending = false

    private val loadingView by lazy {
        LoadingViewUtil.init(requireActivity())
    }

    private val recordViewMode by lazy {
        ViewModelProviders.of(this).get(BiddingRecordViewModel::class.java)
    }

    companion object {
        /**
         * 投标记录
         */
        @JvmStatic
        fun newInstance(type: Int) =
            BiddingRecordFragment().apply {
                arguments = Bundle().apply {
                    putInt("type", type)
                }
            }
    }


    /**
     * 删除竞价记录
     */
    private fun doDeleteMsg(id: String) {
        val header = mapOf("Authorization" to "bearer ${recordViewMode.token}")
        val bodyMap = mapOf("id" to id)
        // Must be set before the request is issued, or the observer would drop the reply.
        delPending = true
        loadingView.show()
        recordViewMode.biddingRecordDelById(
            RequestEntity(header, bodyMap)
        )
    }


    /**
     * 获取投标记录
     */
    private fun getBiddingRecordInfo() {
        val header = mapOf("Authorization" to "bearer ${recordViewMode.token}")
        // A missing "type" argument leaves msgType at 0, so the body becomes "isValid" to "0";
        // type 1 sends "1".
        val bodyMap = mutableMapOf("isValid" to recordViewMode.msgType.toString())
        loadingView.show()
        recordViewMode.getListBydriverInfo(
            RequestEntity(header, bodyMap)
        )
    }

    private fun initBus() {
        // Drops any earlier subscription first, so running initView again does not leave two
        // listeners toggling batch mode.
        mCompositeDisposable.clear()
        val disposable = RxBus.instance.toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { itdis ->
                if (itdis is EventEntity) {
                    // Event types other than 8 and 9, and bus items that are not EventEntity, are
                    // ignored.
                    when(itdis.type) {
                        8 -> {
                            showBatch(true)
                        }
                        9 ->{
                            showBatch(false)
                        }
                    }
                }
            }
        mCompositeDisposable.add(disposable)
    }


    private fun showBatch(enable:Boolean) {
        adapter.setIsBatch(enable)
    }


    private fun showDelTipsView(b: BiddingRecordEntity) {
        // The bidding price is shown divided by 100 in the confirmation text.
        val msg = "确定删除车牌号为：${b.plateNum} 竞价金额为：${b.biddingPrice/100} 的记录？"
        DialogView.showView(msg, childFragmentManager, "DelTipsView", object : OnAcceptAgreListener {
            override fun onSelect() {
                // Only the Confirm path sends a request; cancelling does nothing.
                doDeleteMsg(b.id.toString())
            }

            override fun onCancel() {}
        })
    }

    override fun initData() {
        // Without a token no list request is sent and the loading view is never shown.
        if (recordViewMode.token.isNullOrEmpty()) {
            showToast("用户信息为空，请重新登陆！")
            return;
        }
        getBiddingRecordInfo();

    }

    override fun initView(view: View) {
        arguments?.let {
            recordViewMode.msgType = it.getInt("type", 0)
        }

        // The adapter is built on the view model's mList, which the list observer clears and
        // refills in place.
        adapter = BiddingRecordAdapter(requireActivity(), recordViewMode.mList)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = this@BiddingRecordFragment.adapter
        }

        // The empty state stays visible until a response with records arrives.
        requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView).showEmpty()

        adapter.setOnBiddingListener(object : OnBiddingListener {

            override fun onDelete(pos: Int, entity: BiddingRecordEntity) {
                showDelTipsView(entity)
            }

        })

        initBus()

        recordViewMode.delRecordLiveData.observe(viewLifecycleOwner) {
            if (!delPending) return@observe
            delPending = false
            LogUtil.d(TAG, it.toString())

            val getResult = it.getOrNull()
            // A non-zero code with no exception message shows no toast, but the loading view is
            // still dismissed below.
            when {
                getResult?.code == 0 -> {
                    showToast("删除成功")
                    getBiddingRecordInfo()
                }
                it.exceptionOrNull()?.message != null -> {
                    it.exceptionOrNull()?.message?.let { msg -> showToast(msg) }
                }
            }

            loadingView.dismiss()
        }


        recordViewMode.recordLiveData.observe(viewLifecycleOwner) {
            LogUtil.d(TAG, it.toString())

            val getResult = it.getOrNull()
            when {
                getResult?.code == 0 -> {
                    when {
                        // A success with null or empty data only shows the empty state; mList and
                        // the adapter keep their previous records.
                        !getResult.data.isNullOrEmpty() -> {
                            val data = getResult.data

                            recordViewMode.mList.clear()
                            data?.let { itList ->
                                recordViewMode.mList.addAll(itList)
                            }

                            adapter.setData(recordViewMode.mList)

                            requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)
                                .showContent()
                        }
                        else -> {
                            requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)
                                .showEmpty()
                        }
                    }

                }
                else -> {
                    it.exceptionOrNull()?.message?.let { msg -> showToast(msg) }

                    requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)
                        .showError()
                }

            }

            loadingView.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // clear() disposes the bus subscription but keeps the container usable, matching the
        // clear() at the start of initBus.
        mCompositeDisposable.clear()
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_bidding_record
    }
}
