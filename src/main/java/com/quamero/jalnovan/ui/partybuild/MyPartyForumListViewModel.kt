/*
 * Backs a list of the user's forum topics using the same trigger pattern. Refresh and load-more
 * both go through Repository.topicUser, while delete and like each have their own trigger. Setting
 * a trigger makes switchMap observe the new Repository LiveData and stop listening to the old one.
 * Paging state in pageCurrent and mList is left for the caller to update.
 */
package com.quamero.jalnovan.ui.partybuild

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.PartyForumEntity
import com.quamero.jalnovan.logic.model.RequestEntity

class MyPartyForumListViewModel : ViewModel() {
    private val refreshData = MutableLiveData<RequestEntity>()   //下拉刷新要走仓库
    private val loadMoreData = MutableLiveData<RequestEntity>() //上拉加载要走仓库

    private val topicDel = MutableLiveData<RequestEntity>()   //话题删除

    /**
     * Trigger for topic like requests, which are passed on to Repository.topicLike.
     */
    private val topicLike = MutableLiveData<RequestEntity>()

    val pageSize = 20                         //每页条数
    var pageCurrent = 1                      //当前页数
    val mList = ArrayList<PartyForumEntity>()

    val refreshLiveData = Transformations.switchMap(refreshData) { Repository.topicUser(it) }  //下拉刷新
    val loadMoreLiveData = Transformations.switchMap(loadMoreData){ Repository.topicUser(it) }    //上拉加载

    val topicDelLiveData = Transformations.switchMap(topicDel){ Repository.topicDel(it) }

    val topicLikeLiveData = Transformations.switchMap(topicLike){ Repository.topicLike(it) }

    fun loadMoreData(requestEntity: RequestEntity){loadMoreData.value = requestEntity}

    fun refreshData(requestEntity: RequestEntity){refreshData.value = requestEntity}

    fun topicDel(requestEntity: RequestEntity){topicDel.value = requestEntity}

    fun topicLike(requestEntity: RequestEntity){topicLike.value = requestEntity}

    /**
     * Throws NullPointerException when no token is stored, and the token property below calls this
     * on every read.
     */
    fun getToken() = Repository.getToken()!!

    /** Callers read both token and getToken(). */
    @get:JvmName("tokenValue")
    val token: String get() = getToken()
}
