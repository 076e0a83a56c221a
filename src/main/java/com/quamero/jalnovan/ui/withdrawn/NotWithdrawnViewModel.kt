/*
 * Keeps paging, filter and payment-choice state for a list of NotWithdrawnEntity items, and turns
 * refresh or load-more requests into Repository.daitixian results. refreshData() and
 * loadMoreData() each feed their own MutableLiveData, so the two streams can be observed apart.
 * For every posted request, switchMap swaps in a fresh repository LiveData. The get/set functions
 * give the same fields to other callers under renamed JVM names.
 */
package com.quamero.jalnovan.ui.withdrawn

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.quamero.jalnovan.entity.NotWithdrawnEntity
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity

import java.util.ArrayList

class NotWithdrawnViewModel : ViewModel() {

    private val refreshData = MutableLiveData<RequestEntity>()//刷新的或加载更多的数据LiveData
    private val loadMoreData = MutableLiveData<RequestEntity>()//刷新的或加载更多的数据LiveData
    /**
     * A public var holding an ArrayList; nothing here fills it, so callers add the results
     * themselves.
     */
    var mList = ArrayList<NotWithdrawnEntity>()//当前请求的数据集合
    var distance =0f//滚动距离
    var isSelectAll=false//全选按钮生成点击状态
    var payType=0//支付方式
    val pageSize = 15//每一页多少l
    /**
     * Starts at 1 and callers move it, while pageSize stays fixed at 15.
     */
    var pageCurrent = 1//当前页数
    var startArea = ""//出发城市
    var endArea = ""//目的地城市
    val THRESHOLD = 10f//滚动阈值
    var itemvisible = true
    var payBank=""//银行
    var payAccount=""//账户
    var payName=""//姓名

    /**
     * Must run on the main thread because it sets LiveData.value; each call replaces the pending
     * request, and switchMap then stops observing the earlier repository LiveData, so a late
     * result for an older page is dropped.
     */
    fun loadMoreData(requestEntity: RequestEntity) {
        loadMoreData.value = requestEntity
    }

    fun refreshData(requestEntity: RequestEntity) {
        refreshData.value = requestEntity
    }


    //刷新数据LiveData
    val refreshLiveData = Transformations.switchMap(refreshData) { request ->
        Repository.daitixian(request)
    }

    //加载更多数据LiveData
    val loadMoreLiveData = Transformations.switchMap(loadMoreData) { request ->
        Repository.daitixian(request)
    }

    /**
     * Reads Repository.getToken() anew on every access, so a changed token is seen without
     * rebuilding the ViewModel.
     */
    val token: String
        get() = Repository.getToken()//读取token

    /** Callers read both token and getToken(). */
    @JvmName("tokenValue")
    fun getToken() = token

    /* Java-style accessors used by the callers (property getters keep their JVM names). */
    @JvmName("mListGet") fun getMList() = mList
    @JvmName("distanceGet") fun getDistance() = distance
    @JvmName("distanceSet") fun setDistance(value: Float) { distance = value }
    @JvmName("itemvisibleGet") fun getItemvisible() = itemvisible
    @JvmName("itemvisibleSet") fun setItemvisible(value: Boolean) { itemvisible = value }
    @JvmName("startAreaGet") fun getStartArea() = startArea
    @JvmName("startAreaSet") fun setStartArea(value: String) { startArea = value }
    @JvmName("endAreaGet") fun getEndArea() = endArea
    @JvmName("endAreaSet") fun setEndArea(value: String) { endArea = value }
    @JvmName("pageCurrentGet") fun getPageCurrent() = pageCurrent
    @JvmName("pageCurrentSet") fun setPageCurrent(value: Int) { pageCurrent = value }
    @JvmName("pageSizeGet") fun getPageSize() = pageSize
    @JvmName("payTypeGet") fun getPayType() = payType
    @JvmName("payTypeSet") fun setPayType(value: Int) { payType = value }
    @JvmName("payBankGet") fun getPayBank() = payBank
    @JvmName("payBankSet") fun setPayBank(value: String) { payBank = value }
    @JvmName("payAccountGet") fun getPayAccount() = payAccount
    @JvmName("payAccountSet") fun setPayAccount(value: String) { payAccount = value }
    @JvmName("payNameGet") fun getPayName() = payName
    @JvmName("payNameSet") fun setPayName(value: String) { payName = value }
    @JvmName("THRESHOLDGet") fun getTHRESHOLD() = THRESHOLD
    @JvmName("refreshLiveDataGet") fun getRefreshLiveData() = refreshLiveData
    @JvmName("loadMoreLiveDataGet") fun getLoadMoreLiveData() = loadMoreLiveData
}
