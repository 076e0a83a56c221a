/*
 * Drives a paged contract list and a contract preview. refreshData and loadMoreData both call
 * contractList, but their separate triggers send a refresh and a next page to different LiveData.
 * pageSize, pageCurrent and mList are left for the caller to manage.
 */
package com.quamero.jalnovan.ui.agre

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.quamero.jalnovan.entity.SignEntity
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity

class AgreViewModel : ViewModel() {

    private val refreshData = MutableLiveData<RequestEntity>()
    private val loadMoreData = MutableLiveData<RequestEntity>()
    private val contractPreview = MutableLiveData<RequestEntity>()

    val refreshLiveData = Transformations.switchMap(refreshData) {
        Repository.contractList(it)
    }

    val loadMoreLiveData = Transformations.switchMap(loadMoreData) {
        Repository.contractList(it)
    }

    val contractPreviewLiveData = Transformations.switchMap(contractPreview) {
        Repository.contractPreview(it)
    }

    fun refreshData(requestEntity: RequestEntity) {
        refreshData.value = requestEntity
    }

    fun loadMoreData(requestEntity: RequestEntity) {
        loadMoreData.value = requestEntity
    }

    fun contractPreview(requestEntity: RequestEntity) {
        contractPreview.value = requestEntity
    }

    fun getToken(): String {
        return Repository.getToken()
    }

    val pageSize = 15
    /**
     * Starts at 1, and nothing here changes it.
     */
    var pageCurrent = 1

    val mList = ArrayList<SignEntity>()

    /** Callers read both token and getToken(). */
    @get:JvmName("tokenValue")
    val token: String get() = getToken()
}
