/*
 * Backs a paged list of score orders. refreshData and loadMoreData each send a RequestEntity
 * through switchMap into Repository.scoreorderPage, and each has its own output LiveData, so a
 * reload reply can be told apart from a next-page reply. pageCurrent and mList live here so paging
 * state outlives the screen's recreation.
 */
package com.quamero.jalnovan.ui.partybuild

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.IntegralExchangeEntity
import com.quamero.jalnovan.logic.model.RequestEntity

class IntegralExchangeViewModel : ViewModel(){
    private val refreshData = MutableLiveData<RequestEntity>()
    private val loadMoreData = MutableLiveData<RequestEntity>()
    val refreshLiveData = Transformations.switchMap(refreshData){
        Repository.scoreorderPage(it)
    }

    val loadMoreLiveData = Transformations.switchMap(loadMoreData){
        Repository.scoreorderPage(it)
    }

    fun getToken() = Repository.getToken()

    fun refreshData(requestEntity: RequestEntity){
        refreshData.value = requestEntity
    }

    fun loadMoreData(requestEntity: RequestEntity){
        loadMoreData.value = requestEntity
    }

    val pageSize = 20
    var pageCurrent = 1

    val mList = ArrayList<IntegralExchangeEntity>()

    /** Callers read both token and getToken(). */
    @get:JvmName("tokenValue")
    val token: String get() = getToken()
}
