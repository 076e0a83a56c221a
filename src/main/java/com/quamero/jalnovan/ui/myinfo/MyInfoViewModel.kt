/*
 * Drives the personal-info screen: each request method stores a RequestEntity in a private
 * MutableLiveData, and switchMap turns it into a Repository call whose result the matching public
 * LiveData exposes. The token and the stored UDriver are read and written straight through
 * Repository, without LiveData. Request methods assign value, so they must be called on the main
 * thread.
 */
package com.quamero.jalnovan.ui.myinfo

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.quamero.jalnovan.entity.UDriver
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity

class MyInfoViewModel : ViewModel() {
    var userMobile: String? = null
    var userStatus: Int? = null
    var personalType: Int? = null
    private val myInfo = MutableLiveData<RequestEntity>()
    private val userInfoRequest = MutableLiveData<RequestEntity>()
    private val uploadUserImg = MutableLiveData<RequestEntity>()
    private val usersLock = MutableLiveData<RequestEntity>()

    /**
     * switchMap starts the Repository call only while the result is observed, and a new request
     * replaces the previous source, so a late result from an older upload is dropped.
     */
    val uploadUserImgLiveData = Transformations.switchMap(uploadUserImg) { request ->
        Repository.uploadUserImg(request)
    }
    val usersLockLiveData = Transformations.switchMap(usersLock) { request ->
        Repository.usersLock(request)
    }
    val myInfoLiveData = Transformations.switchMap(myInfo) { request ->
        Repository.getMyInfo(request)
    }
    val userLiveData = Transformations.switchMap(userInfoRequest) { request ->
        Repository.getUserInfo(request)
    }
    var personalTypeItems = arrayOf<String>()

    fun getMyInfo(requestEntity: RequestEntity) {
        myInfo.value = requestEntity
    }
    fun getToken(): String {
        return Repository.getToken()
    }

    /**
     * Returns the driver held by Repository at once; the overload taking a RequestEntity instead
     * starts a fetch whose result arrives on userLiveData.
     */
    fun getUserInfo(): UDriver {
        return Repository.getUserInfo()
    }

    fun setUserInfo(diever: UDriver) {
        Repository.setUserInfo(diever)
    }

    fun userImg(requestEntity: RequestEntity) {
        uploadUserImg.value = requestEntity
    }

    fun usersLock(requestEntity: RequestEntity) {
        usersLock.value = requestEntity
    }

    fun getUserInfo(requestEntity: RequestEntity) {
        userInfoRequest.value = requestEntity
    }

    /** Callers read both token and getToken(). */
    @get:JvmName("tokenValue")
    val token: String get() = getToken()

    /** The driver kept in Repository, as callers read and assign it. */
    var userInfo: UDriver
        /**
         * JvmName renames these accessors so they do not clash on the JVM with getUserInfo() and
         * setUserInfo(UDriver).
         */
        @JvmName("userInfoValue") get() = getUserInfo()
        @JvmName("userInfoUpdate") set(value) = setUserInfo(value)
}
