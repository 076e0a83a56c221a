/*
 * Each trigger method stores a RequestEntity in its private MutableLiveData, and the matching
 * switchMap result passes it to Repository; observers watch the result LiveData and then call the
 * trigger. Refresh and load-more both query Repository.deductPage through separate sources, so
 * their results arrive on separate streams. Paging state lives in pageCurrent and mList, which
 * callers keep up to date.
 */
package com.quamero.jalnovan.ui.waybill

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap

import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.DeductEntity
import com.quamero.jalnovan.logic.model.RequestEntity

class DeductViewModel:ViewModel() {
    var type = 0
    private val refreshData = MutableLiveData<RequestEntity>()
    private val loadMoreData = MutableLiveData<RequestEntity>()
    //手工电子签名
    private val manualSign = MutableLiveData<RequestEntity>()
    private val contractPreview = MutableLiveData<RequestEntity>()
    //页码
    val pageSize = 15
    /**
     * Starts at 1 and is never changed in this class, so the caller must advance it for load-more
     * and set it again for refresh.
     */
    var pageCurrent = 1
    val mList = ArrayList<DeductEntity>()
    fun refreshData(requestEntity: RequestEntity){
        // Uses setValue, so it must be called on the main thread.
        refreshData.value =requestEntity
    }

    fun loadMoreData(requestEntity: RequestEntity) {
        loadMoreData.value = requestEntity
    }
    fun manualSign(requestEntity: RequestEntity){
        manualSign.value = requestEntity
    }
    fun contractPreview(requestEntity: RequestEntity){
        contractPreview.value = requestEntity
    }

    val token: String
        get() = Repository.getToken()

    val refreshLiveData = refreshData.switchMap {
        Repository.deductPage(it)
    }
    val loadMoreLiveData = loadMoreData.switchMap {
        Repository.deductPage(it)
    }
    val manualSignLiveData = manualSign.switchMap {
        Repository.manualSign(it)
    }
    val contractPreviewLiveData = contractPreview.switchMap {
        Repository.deductContractPreview(it)
    }
}
