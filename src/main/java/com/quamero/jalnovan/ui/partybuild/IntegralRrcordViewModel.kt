/*
 * Serves a paged score-change history. refreshData and loadMoreData each feed
 * Repository.scorechange through switchMap into their own LiveData, so first-page and next-page
 * replies arrive on separate streams. changeType, pageCurrent and mList hold filter and paging
 * state that outlives the screen's recreation.
 */
package com.quamero.jalnovan.ui.partybuild

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.IntegralRrcordEntity
import com.quamero.jalnovan.logic.model.RequestEntity

class IntegralRrcordViewModel : ViewModel(){
    private val refreshData = MutableLiveData<RequestEntity>()
    private val loadMoreData = MutableLiveData<RequestEntity>()
    /**
     * switchMap drops the old source on each new request, so if two refreshes are sent quickly,
     * only replies to the newer one reach observers.
     */
    val refreshLiveData = Transformations.switchMap(refreshData){
        Repository.scorechange(it)
    }

    val loadMoreLiveData = Transformations.switchMap(loadMoreData){
        Repository.scorechange(it)
    }

    fun getToken() = Repository.getToken()

    fun refreshData(requestEntity: RequestEntity){
        refreshData.value = requestEntity
    }

    fun loadMoreData(requestEntity: RequestEntity){
        loadMoreData.value = requestEntity
    }

    var changeType = 0
    val pageSize = 20
    var pageCurrent = 1
    val mList = ArrayList<IntegralRrcordEntity>()
}
