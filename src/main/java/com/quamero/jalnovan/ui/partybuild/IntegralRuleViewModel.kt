/*
 * Loads scoring-rule pages from Repository.scoreRulePage. refreshData and loadMoreData each push a
 * RequestEntity through switchMap, and the two resulting LiveData streams let a screen handle
 * reload and append separately. It also holds a page size of 50, the current page and the
 * accumulated list.
 */
package com.quamero.jalnovan.ui.partybuild

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.IntroduceRuleEntity
import com.quamero.jalnovan.logic.model.RequestEntity

class IntegralRuleViewModel : ViewModel(){
    private val refreshData = MutableLiveData<RequestEntity>()
    private val loadMoreData = MutableLiveData<RequestEntity>()
    val refreshLiveData = Transformations.switchMap(refreshData){
        Repository.scoreRulePage(it)
    }

    val loadMoreLiveData = Transformations.switchMap(loadMoreData){
        Repository.scoreRulePage(it)
    }

    fun getToken() = Repository.getToken()

    /**
     * This sets LiveData.value, which must be done on the main thread.
     */
    fun refreshData(requestEntity: RequestEntity){
        refreshData.value = requestEntity
    }

    fun loadMoreData(requestEntity: RequestEntity){
        loadMoreData.value = requestEntity
    }

    val pageSize = 50
    var pageCurrent = 1
    val mList = ArrayList<IntroduceRuleEntity>()

    /** Callers read both token and getToken(). */
    @get:JvmName("tokenValue")
    val token: String get() = getToken()
}
