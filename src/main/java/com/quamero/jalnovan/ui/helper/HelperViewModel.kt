/*
 * Backs a paged helper list: refreshData and loadMoreData each set their own input, and both
 * inputs switch-map to Repository.helperList. This keeps refresh and load-more results on separate
 * LiveData. No method here changes pageCurrent or mList, so callers must advance the page and
 * update the list themselves.
 */
package com.quamero.jalnovan.ui.helper

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap

import com.quamero.jalnovan.entity.HelperDocEntity
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity

class HelperViewModel : ViewModel() {

    private val refreshData = MutableLiveData<RequestEntity>()
    private val loadMoreData = MutableLiveData<RequestEntity>()

    // 每页条数
    val pageSize = 25

    // 当前页
    var pageCurrent = 1

    // 小助手数据列表
    val mList = ArrayList<HelperDocEntity>()
    /**
     * 加载更多数据
     */
    fun loadMoreData(requestEntity: RequestEntity) {
        loadMoreData.value = requestEntity
    }

    /**
     * 刷新数据
     */
    fun refreshData(requestEntity: RequestEntity) {
        refreshData.value = requestEntity
    }

    /**
     * Every call to refreshData starts a new helperList request, even when the entity is equal to
     * the previous one.
     */
    val refreshLiveData = refreshData.switchMap {
        Repository.helperList(it)
    }

    val loadMoreLiveData = loadMoreData.switchMap {
        Repository.helperList(it)
    }

    /**
     * Read again from Repository on each access.
     */
    val token get() = Repository.getToken()
}
