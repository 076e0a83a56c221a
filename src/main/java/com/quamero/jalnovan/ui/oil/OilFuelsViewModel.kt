/*
 * Loads a paged fuel list: refreshData and loadMoreData each feed their own trigger, and both map
 * to Repository.findFuels, so a screen can tell a refresh result from a next-page result by which
 * LiveData emits. pageCurrent, pageSize and mList hold paging state that the caller keeps in step.
 */
package com.quamero.jalnovan.ui.oil

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.quamero.jalnovan.entity.FuelsEntity
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity

class OilFuelsViewModel : ViewModel() {
    private val refreshData = MutableLiveData<RequestEntity>()
    private val loadMoreData = MutableLiveData<RequestEntity>()
    val pageSize = 10
    /**
     * Starts at 1, and no code in this class changes it, so callers must advance or reset it
     * around load calls.
     */
    var pageCurrent = 1
    val mList = ArrayList<FuelsEntity>()

    var stationid: String? = null
    val refreshLiveData = Transformations.switchMap(refreshData) { request ->
        Repository.findFuels(request)
    }

    val loadMoreLiveData = Transformations.switchMap(loadMoreData) { request ->
        Repository.findFuels(request)
    }

    fun loadMoreData(request: RequestEntity) {
        loadMoreData.value = request
    }

    fun refreshData(request: RequestEntity) {
        refreshData.value = request
    }

    fun getToken(): String {
        return Repository.getToken()
    }

    /** Callers read both token and getToken(). */
    @get:JvmName("tokenValue")
    val token: String get() = getToken()
}
