/*
 * Backs the forum topic list: refresh, load-more and like requests are pushed into private
 * MutableLiveData triggers, and each switchMap forwards the latest request to Repository, exposing
 * its LiveData result to the screen. pageCurrent and mList hold paging progress and loaded topics
 * across configuration changes.
 */
package com.quamero.jalnovan.ui.partybuild

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.PartyForumEntity
import com.quamero.jalnovan.logic.model.RequestEntity

class PartyForumListViewModel : ViewModel() {




    private val refreshData = MutableLiveData<RequestEntity>()
    private val loadMoreData = MutableLiveData<RequestEntity>()
    private val topicLike = MutableLiveData<RequestEntity>()

    val pageSize = 20

    var pageCurrent = 1

    val mList = arrayListOf<PartyForumEntity>()


    fun loadMoreData(requestEntity: RequestEntity) {
        loadMoreData.value = requestEntity
    }

    fun refreshData(requestEntity: RequestEntity) {
        refreshData.value = requestEntity
    }

    /**
     * Both list streams call partyTopicList; separate triggers let the observer tell a refresh
     * result from a load-more one.
     */
    val refreshLiveData = Transformations.switchMap(refreshData) {
        Repository.partyTopicList(it)
    }

    val loadMoreLiveData = Transformations.switchMap(loadMoreData) {
        Repository.partyTopicList(it)
    }

    fun topicLike(requestEntity: RequestEntity) {
        topicLike.value = requestEntity
    }

    val topicLikeLiveData = Transformations.switchMap(topicLike) {
        Repository.topicLike(it)
    }

    val token: String
        get() = Repository.getToken()
}
