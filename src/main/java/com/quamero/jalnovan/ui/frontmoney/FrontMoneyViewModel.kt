/*
 * Refresh and load-more requests go through separate triggers to the same
 * Repository.userFrontMoneyPage call, so an observer can tell a first-page result from a following
 * page. The paging fields and mList are plain state left to callers.
 */
package com.quamero.jalnovan.ui.frontmoney

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap

import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.MatchmakingFrontMoneyBill
import com.quamero.jalnovan.logic.model.RequestEntity

class FrontMoneyViewModel : ViewModel() {
    private val refreshBill = MutableLiveData<RequestEntity>()
    private val loadMoreBill = MutableLiveData<RequestEntity>()

    var type = 1
    val pageSize = 20
    var pageCurrent = 1
    val mList = arrayListOf<MatchmakingFrontMoneyBill>()

    val refreshLiveData = refreshBill.switchMap {
        Repository.userFrontMoneyPage(it)
    }

    val loadMoreLiveData = loadMoreBill.switchMap {
        Repository.userFrontMoneyPage(it)
    }

    fun refreshBill(reuqest: RequestEntity) {
        refreshBill.value = reuqest
    }

    fun loadMoreBill(reuqest: RequestEntity) {
        loadMoreBill.value = reuqest
    }

    fun getToken() = Repository.getToken()
    fun getUserInfo() = Repository.getUserInfo()

    /** Callers read both token/userInfo and getToken()/getUserInfo(). */
    @get:JvmName("tokenValue")
    val token: String get() = getToken()
    /**
     * Without the rename this getter would compile to getUserInfo() and clash with the function
     * above, so it becomes userInfoValue on the JVM.
     */
    @get:JvmName("userInfoValue")
    val userInfo get() = getUserInfo()
}
