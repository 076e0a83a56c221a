/*
 * Drives a forum topic's detail screen: each request method stores a RequestEntity in a private
 * MutableLiveData, and the matching switchMap turns every new value into a fresh Repository call
 * whose LiveData the screen observes. Paging state, the topic entity and loaded replies live here
 * so they outlast configuration changes. Request methods assign value directly, so they must run
 * on the main thread.
 */
package com.quamero.jalnovan.ui.partybuild

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.quamero.jalnovan.entity.UDriver
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.PartyForumEntity
import com.quamero.jalnovan.logic.model.RepliesEntity
import com.quamero.jalnovan.logic.model.RequestEntity

class PartyForumDetailViewModel : ViewModel(){

    private val topicLike = MutableLiveData<RequestEntity>()

    private val repliesAdd = MutableLiveData<RequestEntity>()

    private val detailsMainInfo = MutableLiveData<RequestEntity>()

    private val repliesLoadMore = MutableLiveData<RequestEntity>()

    private val repliesDel = MutableLiveData<RequestEntity>()

    private val repliesRefresh = MutableLiveData<RequestEntity>()


    fun detailsMainInfo(requestEntity: RequestEntity) {
        detailsMainInfo.value = requestEntity
    }

    /**
     * Read from Repository on every access rather than cached, so a changed token is seen at once.
     */
    val token: String
        get() = Repository.getToken()

    val user: UDriver
        get() = Repository.getUserInfo()

    var likes : Int = 0
    var replies : Int = 0

    fun repliesAdd(requestEntity: RequestEntity) {
        repliesAdd.value = requestEntity
    }

    fun repliesDel(requestEntity: RequestEntity) {
        repliesDel.value = requestEntity
    }

    fun repliesLoadMore(requestEntity: RequestEntity) {
        repliesLoadMore.value = requestEntity
    }

    fun repliesRefresh(requestEntity: RequestEntity) {
        repliesRefresh.value = requestEntity
    }

    fun topicLike(requestEntity: RequestEntity) {
        topicLike.value = requestEntity
    }

    /**
     * Nothing in this class changes these; callers read and advance pageCurrent themselves.
     */
    val pageSize = 20
    var pageCurrent = 1
    var id = ""

    var entity : PartyForumEntity? = null

    var mList = arrayListOf<RepliesEntity>()


    /**
     * switchMap runs the Repository call only while this LiveData is observed, and a newer request
     * replaces the source of the older one.
     */
    val repliesDelLiveData = Transformations.switchMap(repliesDel) {
        Repository.repliesDel(it)
    }

    val topicLikeLiveData = Transformations.switchMap(topicLike) {
        Repository.topicLike(it)
    }

    val repliesAddLiveData = Transformations.switchMap(repliesAdd) {
        Repository.repliesAdd(it)
    }

    val detailsMainInfoLiveData = Transformations.switchMap(detailsMainInfo) {
        Repository.detailsMainInfo(it)
    }

    /**
     * Load-more and refresh use the same repliesList call through separate triggers, so an
     * observer can tell a load-more result from a refresh result.
     */
    val repliesLoadMoreLiveData = Transformations.switchMap(repliesLoadMore) {
        Repository.repliesList(it)
    }

    val repliesRefreshLiveData = Transformations.switchMap(repliesRefresh) {
        Repository.repliesList(it)
    }
}
