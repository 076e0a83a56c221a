/*
 * Holds paging state for a list of WithdrawnEntity records and turns refresh or load-more
 * RequestEntity posts into Repository.yitixian results through two separate switchMap streams.
 */
package com.quamero.jalnovan.ui.withdrawn

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.quamero.jalnovan.entity.WithdrawnEntity
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity

import java.util.ArrayList

class WithdrawnRecordViewModel : ViewModel() {

    private val refreshData = MutableLiveData<RequestEntity>()//刷新的或加载更多的数据LiveData
    private val loadMoreData = MutableLiveData<RequestEntity>()//刷新的或加载更多的数据LiveData
    var mList = ArrayList<WithdrawnEntity>()//当前请求的数据集合
    var distance =0f//滚动距离
    /**
     * Ten per page here, against 15 in the not-withdrawn list.
     */
    val pageSize = 10//每一页多少l
    var pageCurrent = 1//当前页数
    var startArea = ""//出发城市
    var endArea = ""//目的地城市
    val THRESHOLD = 10f//滚动阈值
    var itemvisible = true

    /**
     * Setting value needs the main thread; a new request makes switchMap drop the older repository
     * LiveData.
     */
    fun loadMoreData(requestEntity: RequestEntity) {
        loadMoreData.value = requestEntity
    }

    fun refreshData(requestEntity: RequestEntity) {
        refreshData.value = requestEntity
    }


    //刷新数据LiveData
    val refreshLiveData = Transformations.switchMap(refreshData) { request ->
        Repository.yitixian(request)
    }

    //加载更多数据LiveData
    val loadMoreLiveData = Transformations.switchMap(loadMoreData) { request ->
        Repository.yitixian(request)
    }

    /**
     * Not cached: each read calls Repository.getToken().
     */
    val token: String
        get() = Repository.getToken()//读取token
}
