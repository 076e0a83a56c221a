/*
 * Turns a posted withdrawal check RequestEntity into the LiveData that Repository.withdrawValid
 * returns, through switchMap; token and mobile are plain values for callers.
 */
package com.quamero.jalnovan.ui.withdrawn

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity

class CodeValidViewModel : ViewModel() {

    var mobile:String?=null
    private val withdrawValid = MutableLiveData<RequestEntity>()//提现验证请求LiveData

    /**
     * Sets LiveData.value, so it must be called on the main thread, and each call starts a new
     * repository lookup.
     */
    fun withdrawValid(requestEntity: RequestEntity) {
        withdrawValid.value = requestEntity
    }

    //提现验证结果LiveData
    val withdrawValidLiveData = Transformations.switchMap(withdrawValid) { request ->
        Repository.withdrawValid(request)
    }

    val token: String
        get() = Repository.getToken()//读取token
}
