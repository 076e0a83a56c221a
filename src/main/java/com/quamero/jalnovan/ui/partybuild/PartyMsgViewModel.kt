/*
 * Serves a paged message list with detail and delete requests. Each public trigger method stores a
 * RequestEntity in its own MutableLiveData, and switchMap turns it into a Repository call whose
 * LiveData observers watch. Refresh and load-more both call messageList but go through separate
 * triggers and outputs, so an observer knows which kind of fetch a result belongs to. mList,
 * pageCurrent and id are plain fields the caller keeps up to date; nothing in this class changes
 * them.
 */
package com.quamero.jalnovan.ui.partybuild

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.PartyMsgEntity
import com.quamero.jalnovan.logic.model.PartyMsgList
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity

import kotlin.Result

/**
 * 党建
 */
class PartyMsgViewModel : ViewModel() {

    /**
     * Read from Repository on every access rather than cached, so it always reflects the current
     * stored token.
     */
    val token: String get() = Repository.getToken()

    private val refreshData = MutableLiveData<RequestEntity>()

    private val loadMoreData = MutableLiveData<RequestEntity>()

    private val messageGet = MutableLiveData<RequestEntity>()

    private val messageDel = MutableLiveData<RequestEntity>()

    /**
     * 党建列表
     */
    val mList = arrayListOf<PartyMsgEntity>()

    /**
     * Neither value is sent by this class; the caller must put page size and page number into the
     * RequestEntity itself.
     */
    val pageSize = 15
    var pageCurrent = 1

    var id: Int = 0

    val refreshLiveData: LiveData<Result<ResponseEntity<PartyMsgList>>> =
        Transformations.switchMap(refreshData) {
            // switchMap drops the previous Repository source when a new request arrives, so only
            // the latest request's result reaches observers.
            Repository.messageList(it)
        }

    val loadMoreLiveData: LiveData<Result<ResponseEntity<PartyMsgList>>> =
        Transformations.switchMap(loadMoreData) {
            Repository.messageList(it)
        }

    /**
     * 获取党建通信详情
     */
    val messageGetLiveData: LiveData<Result<ResponseEntity<PartyMsgEntity>>> =
        Transformations.switchMap(messageGet) {
            Repository.messageGet(it)
        }

    val messageDelLiveData: LiveData<Result<ResponseEntity<String>>> =
        Transformations.switchMap(messageDel) {
            Repository.messageDel(it)
        }

    fun refreshData(requestEntity: RequestEntity) {
        // Uses setValue, so this must be called on the main thread.
        refreshData.value = requestEntity
    }

    fun loadMoreData(requestEntity: RequestEntity) {
        loadMoreData.value = requestEntity
    }

    fun messageGet(requestEntity: RequestEntity) {
        messageGet.value = requestEntity
    }

    fun messageDel(requestEntity: RequestEntity) {
        messageDel.value = requestEntity
    }
}
