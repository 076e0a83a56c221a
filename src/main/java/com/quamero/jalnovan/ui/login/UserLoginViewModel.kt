/*
 * Drives login-related requests through five private MutableLiveData inputs, each set by one
 * method and switch-mapped to one Repository call: password login, registration, SMS code, SMS
 * login and version check. Observers of each public LiveData see the result of the latest request
 * sent to it. Token, refresh token, token time, agreement acceptance and user info are not held
 * here, because their accessors read and write Repository directly. As a result, this ViewModel
 * keeps no copy of them.
 */
package com.quamero.jalnovan.ui.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap

import com.quamero.jalnovan.entity.UDriver
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity

class UserLoginViewModel : ViewModel() {

    private val userLoginLiveData = MutableLiveData<RequestEntity>()
    private val reg = MutableLiveData<RequestEntity>()
    private val userSmsLoginLiveData = MutableLiveData<RequestEntity>()
    private val versionCheck = MutableLiveData<RequestEntity>()
    private val getLoginSmsCode = MutableLiveData<RequestEntity>()
    /**
     * 密码显示状态
     */
    var isShowPwd = false
    /**
     * 登录
     */
    val loginLiveData = userLoginLiveData.switchMap {
        Repository.userLogin(it)
    }
    /**
     * 注册
     */
    val regLiveData = reg.switchMap {
        Repository.register(it)
    }
    /**
     * 获取短信验证码
     */
    val getLoginSmsCodeLiveData = getLoginSmsCode.switchMap {
        Repository.getLoginSmsCode(it)
    }
    /**
     * 短信验证码登录
     */
    val smsLoginLiveData = userSmsLoginLiveData.switchMap {
        Repository.getSmsLoginInfo(it)
    }
    /**
     * 版本更新
     */
    val versionCheckLiveData = versionCheck.switchMap {
        Repository.versionCheck(it)
    }

    /**
     * Delegates fully to Repository, since this ViewModel stores no user data of its own.
     */
    fun clearUserCacheInfo() = Repository.clearUserCacheInfo()

    fun setUserInfo(userInfo: UDriver) {
        Repository.setUserInfo(userInfo)
    }

    /**
     * The getter and setter pass values straight to Repository without any check.
     */
    var refreshToken: String
        get() = Repository.refreshToken
        set(token) {
            Repository.refreshToken = token
        }

    var token: String
        get() = Repository.getToken()
        set(value) {
            Repository.setToken(value)
        }

    var tokenTime: Long
        get() = Repository.tokenTime
        set(time) {
            Repository.tokenTime = time
        }

    fun getAcceptAgre() = Repository.acceptAgre

    fun setAcceptAgre(value: Boolean) {
        Repository.acceptAgre = value
    }

    /**
     * Setting value must happen on the main thread, and each call triggers a new
     * Repository.userLogin.
     */
    fun getLoginInfo(entity: RequestEntity) {
        userLoginLiveData.value = entity
    }

    fun getLoginSmsCode(entity: RequestEntity) {
        getLoginSmsCode.value = entity
    }

    fun getSmsLoginInfo(entity: RequestEntity) {
        userSmsLoginLiveData.value = entity
    }

    fun reg(entity: RequestEntity) {
        reg.value = entity
    }

    /**
     * Sending an equal entity again still runs a new version check, because setting value always
     * reaches switchMap.
     */
    fun versionCheck(requestEntity: RequestEntity) {
        versionCheck.value = requestEntity
    }
}
