/*
 * Turns three password requests into observable results: a caller sets a RequestEntity on a
 * private trigger, and switchMap runs the matching Repository call with it, so each exposed
 * LiveData follows the latest request.
 */
package com.quamero.jalnovan.ui.pwd

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.quamero.jalnovan.entity.UDriver
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity

class PwdViewModel : ViewModel() {

    /**
     * Read from Repository on each access, with no caching; its JVM getter is already named
     * getToken, so the explicit getToken below needs another JVM name to avoid a clash.
     */
    val token: String
        get() = Repository.getToken()

    val user: UDriver
        get() = Repository.getUserInfo()

    //    发送验证码
    private val validCode = MutableLiveData<RequestEntity>()
    /**
     * A new trigger value starts a fresh Repository call and drops the previous source; nothing
     * runs while this LiveData has no active observer.
     */
    val validCodeLiveData: LiveData<Result<ResponseEntity<String>>> =
        Transformations.switchMap(validCode) { Repository.validCode(it) }

    fun validCode(requestEntity: RequestEntity) {
        // Sets value directly, so this must be called on the main thread.
        validCode.value = requestEntity
    }

    //    修改支付密码
    private val updatePursePwd = MutableLiveData<RequestEntity>()
    val updatePursePwdLiveData: LiveData<Result<ResponseEntity<String>>> =
        Transformations.switchMap(updatePursePwd) { Repository.updatePursePwd(it) }

    fun updatePursePwd(requestEntity: RequestEntity) {
        updatePursePwd.value = requestEntity
    }

    //    修改用户登录密码
    private val updateUserPwd = MutableLiveData<RequestEntity>()
    val updateUserPwdLiveData: LiveData<Result<ResponseEntity<String>>> =
        Transformations.switchMap(updateUserPwd) { Repository.updateUserPwd(it) }

    fun updateUserPwd(requestEntity: RequestEntity) {
        updateUserPwd.value = requestEntity
    }

    /** Callers read both token and getToken(). */
    @JvmName("tokenValue")
    fun getToken() = token
}
