/*
 * Holds the state of a withdrawal flow and turns requests into repository calls: each request set
 * on one of three private MutableLiveData triggers is mapped by switchMap to a Repository
 * LiveData, which observers read through the matching public result property. Setting a trigger
 * again switches to a new source, so only the latest request's result is delivered. The mutable
 * fields carry card, amount, password and mobile input between steps until clearTempData resets
 * them.
 */
package com.quamero.jalnovan.ui.withdrawn

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap

import com.quamero.jalnovan.entity.BankCardEntity
import com.quamero.jalnovan.entity.NotWithdrawnEntity
import com.quamero.jalnovan.entity.UDriver
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.model.WithdrawnMainResult

class WithdrawnViewModel : ViewModel() {
    private val getWithdrawnMainInfo = MutableLiveData<RequestEntity>()
    private val withdrawValid = MutableLiveData<RequestEntity>()
    private val submitWithdraw = MutableLiveData<RequestEntity>()
    val pageSize = 10
    var pageCurrent = 1
    var payType = 0
    var mList = arrayListOf<BankCardEntity>()
    var mWaybills = ""
    var payBank = ""
    var payAccount = ""
    var payName = ""
    var withdrawnList = arrayListOf<NotWithdrawnEntity>()
    var strMoney = ""
    var pwd = ""
    var mobile = ""
    /**
     * Emits nothing until getWithdrawnMainInfo(request) gives the trigger a value.
     */
    val withdrawnMainInfoLiveData: LiveData<Result<WithdrawnMainResult>> = getWithdrawnMainInfo.switchMap { request ->
        Repository.getWithdrawnMainInfo(request)
    }
    val withdrawValidLiveData: LiveData<Result<ResponseEntity<Boolean>>> = withdrawValid.switchMap { request ->
        Repository.withdrawValid(request)
    }
    val submitWithdrawLiveData: LiveData<Result<ResponseEntity<String>>> = submitWithdraw.switchMap { request ->
        Repository.submitWithdraw(request)
    }

    /**
     * Resets only the per-withdrawal input; pageCurrent, payType and pageSize keep their values.
     */
    fun clearTempData() {
        mList.clear()
        mWaybills = ""
        payBank = ""
        payAccount = ""
        payName = ""
        withdrawnList.clear()
        strMoney = ""
        pwd = ""
        mobile = ""
    }

    fun getToken(): String {
        return Repository.getToken()
    }

    fun getUser(): UDriver {
        return Repository.getUserInfo()
    }

    fun getWithdrawnMainInfo(requestEntity: RequestEntity) {
        // Uses setValue, so it must run on the main thread, and setting an equal request still
        // starts a new call.
        getWithdrawnMainInfo.value = requestEntity
    }

    fun submitWithdraw(requestEntity: RequestEntity) {
        submitWithdraw.value = requestEntity
    }

    fun withdrawValid(requestEntity: RequestEntity) {
        withdrawValid.value = requestEntity
    }

    /** Callers read both token and getToken(). */
    @get:JvmName("tokenValue")
    val token: String get() = getToken()

    /**
     * The JvmName keeps this getter from clashing with getUser() on the JVM, and each read queries
     * the repository again.
     */
    @get:JvmName("userValue")
    val user: UDriver get() = getUser()
}
