/*
 * Turns screen requests into repository calls for messages. Each action pairs a private
 * MutableLiveData trigger with a public LiveData that uses switchMap over a Repository call.
 * Setting a trigger's value on the main thread starts the call, but only while its result LiveData
 * is observed. Paging state and the list are held here but changed only by callers.
 */
package com.quamero.jalnovan.ui.appmsg

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap

import com.quamero.jalnovan.entity.AppMsgEntity
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity

class AppMsgViewModel : ViewModel() {

    var msgType = 0

    private val refreshData = MutableLiveData<RequestEntity>()
    private val loadMoreData = MutableLiveData<RequestEntity>()
    private val updateMsgStatus = MutableLiveData<RequestEntity>()
    private val delMsg = MutableLiveData<RequestEntity>()
    private val driverAgree = MutableLiveData<RequestEntity>()

    val pageSize = 20
    /**
     * Starts at 1. Nothing here advances or resets it, so callers must step it with each load.
     */
    var pageCurrent = 1
    val mList = arrayListOf<AppMsgEntity>()

    fun refreshData(requestEntity: RequestEntity) {
        refreshData.value = requestEntity
    }

    /**
     * switchMap drops the previous request's source, so a newer refresh replaces an older one's
     * result.
     */
    val refreshLiveData = refreshData.switchMap {
        Repository.driverMsg(it)
    }

    fun driverAgree(requestEntity: RequestEntity){
        driverAgree.value = requestEntity
    }

    val driverAgreeLiveData = driverAgree.switchMap {
        Repository.driverAgree(it)
    }

    fun getToken(): String = Repository.getToken()

    fun loadMoreData(requestEntity: RequestEntity) {
        loadMoreData.value = requestEntity
    }

    /**
     * This is the same repository call as refresh, kept on its own stream so observers can tell
     * appended pages from a reload.
     */
    val loadMoreLiveData = loadMoreData.switchMap {
        Repository.driverMsg(it)
    }

    fun updateMsgStatus(requestEntity: RequestEntity) {
        updateMsgStatus.value = requestEntity
    }

    val updateMsgStatusLiveData = updateMsgStatus.switchMap {
        Repository.updateMsgStatus(it)
    }

    fun delMsg(requestEntity: RequestEntity) {
        delMsg.value = requestEntity
    }

    val delMsgLiveData = delMsg.switchMap {
        Repository.delMsg(it)
    }

    /** Callers read both token and getToken(). */
    @get:JvmName("tokenValue")
    val token: String get() = getToken()
}
