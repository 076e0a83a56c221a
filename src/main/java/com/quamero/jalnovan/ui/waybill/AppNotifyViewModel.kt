/*
 * Paged push-notification list: refresh and load-more each have their own request holder and
 * result stream, both served by Repository.appPushPage. Callers keep pageCurrent, pageSize and
 * mList in step themselves; nothing here resets or advances them.
 */
package com.quamero.jalnovan.ui.waybill

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.AppCommonPushRes
import com.quamero.jalnovan.logic.model.RequestEntity

class AppNotifyViewModel : ViewModel() {

    val token get() = Repository.getToken()
    var type = 0
    //下拉加载
    private val refreshData = MutableLiveData<RequestEntity>()
    //上拉加载
    private val loadMoreData = MutableLiveData<RequestEntity>()
    //每次加载的数量
    val pageSize = 15
    //当前页
    var pageCurrent = 1
    val mList = ArrayList<AppCommonPushRes>()

    fun loadMoreData(requestEntity: RequestEntity) {
        loadMoreData.value = requestEntity
    }

    fun refreshData(requestEntity: RequestEntity) {
        refreshData.value = requestEntity
    }

    val refreshLiveData = Transformations.switchMap(refreshData) {
        Repository.appPushPage(it)
    }

    /**
     * Kept apart from refreshLiveData so a load-more reply never reaches the refresh observer.
     */
    val loadMoreLiveData = Transformations.switchMap(loadMoreData) {
        Repository.appPushPage(it)
    }

}
