/*
 * Exposes one request per server call as an observable result, plus pass-throughs to Repository's
 * stored state. Each call pairs a private MutableLiveData that holds the latest RequestEntity with
 * a public LiveData built by switchMap. Setting a request makes switchMap call the matching
 * Repository function and forward the LiveData it returns. When a newer request arrives, switchMap
 * stops forwarding the previous one. Results reach the UI only while the public LiveData is
 * observed. The remaining members read or write values kept by Repository, or hold plain screen
 * state such as mIndex and topTipsClose.
 */
package com.quamero.jalnovan.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap

import com.quamero.jalnovan.entity.UDriver
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.AppActionEntity
import com.quamero.jalnovan.logic.model.AppActivityCache
import com.quamero.jalnovan.logic.model.AppCommonPushRes
import com.quamero.jalnovan.logic.model.MainResponse
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.model.UpdateInfo
import com.quamero.jalnovan.logic.model.UrgentRes

import kotlin.Result

class MainViewModel : ViewModel() {
    /** 程序更新 */
    private val versionCheck = MutableLiveData<RequestEntity>()

    /** app推送信息认证 */
    private val appPushInfoCheck = MutableLiveData<RequestEntity>()

    /** app推送信息详情 */
    private val appPushInfoDetails = MutableLiveData<RequestEntity>()

    /** 活动信息认证 */
    private val appActionCheck = MutableLiveData<RequestEntity>()

    /**
     * 数据实体
     */
    val versionCheckLiveData: LiveData<Result<ResponseEntity<UpdateInfo>>> = versionCheck.switchMap {
        // Runs again for every value set on versionCheck, even the same RequestEntity instance.
        // Each new value starts a fresh Repository call instead of reusing the last result.
        Repository.versionCheck(it)
    }

    /**
     * APP推送消息实体
     */
    val appPushInfoCheckLiveData: LiveData<Result<ResponseEntity<AppCommonPushRes>>> = appPushInfoCheck.switchMap {
        Repository.queryPushInfo(it)
    }

    /**
     * APP推送消息详细实体
     */
    val appPushInfoDetailLiveData: LiveData<Result<ResponseEntity<AppCommonPushRes>>> = appPushInfoDetails.switchMap {
        Repository.queryAppPushDetails(it)
    }

    /**
     * APP活动详细实体
     */
    val appActionCheckLiveData: LiveData<Result<AppActionEntity>> = appActionCheck.switchMap {
        Repository.queryActionInfo(it)
    }

    /**
     * Starts as an empty array. It is filled only through assignment or setPersonalTypeItems.
     */
    var personalTypeItems = arrayOf<String>()

    /***
     * 保存活动缓存
     */
    fun setAppActivityInfo(act: AppActivityCache) {
        Repository.setAppActivityInfo(act)
    }

    fun setUserInfo(diever: UDriver) {
        Repository.setUserInfo(diever)
    }

    /***
     * 获取活动缓存
     */
    val appActivityInfo: AppActivityCache?
        get() = Repository.appActivityInfo

    /**
     *进入APP推送消息认证
     */
    fun appPushInfoCheck(requestEntity: RequestEntity) {
        // Assigning value goes through LiveData.setValue, so this must be called on the main
        // thread.
        appPushInfoCheck.value = requestEntity
    }

    /**
     * 进入APP推送消息详细认证
     */
    fun appPushInfoDetails(requestEntity: RequestEntity) {
        appPushInfoDetails.value = requestEntity
    }

    /**
     * 进入APP活动认证
     */
    fun appActionCheck(requestEntity: RequestEntity) {
        appActionCheck.value = requestEntity
    }

    /***
     * 检查程序更新
     */
    fun versionCheck(requestEntity: RequestEntity) {
        versionCheck.value = requestEntity
    }

    private val mainInfoLiveData = MutableLiveData<RequestEntity>()
    /**
     * Uses the Transformations form of switchMap, which behaves the same as the extension form
     * used above.
     */
    val mainLiveData: LiveData<Result<MainResponse>> = Transformations.switchMap(mainInfoLiveData) {
        Repository.getMainInfo(it)
    }

    /*获取首页数据*/
    fun getMainInfo(requestEntity: RequestEntity) {
        mainInfoLiveData.setValue(requestEntity)
    }

    /*service phone*/
    private val servicePhone = MutableLiveData<RequestEntity>()
    val servicePhoneLiveDate: LiveData<Result<ResponseEntity<UrgentRes>>> = Transformations.switchMap(servicePhone) {
        Repository.getServicePhone(it)
    }

    fun servicePhone(requestEntity: RequestEntity) {
        servicePhone.setValue(requestEntity)
    }

    /*alct confirm invoice*/
    private val alctConfirmInvoice = MutableLiveData<RequestEntity>()
    val alctConfirmInvoiceLiveDate: LiveData<Result<ResponseEntity<String>>> = Transformations.switchMap(alctConfirmInvoice) {
        Repository.alctConfirmInvoice(it)
    }

    fun alctConfirmInvoice(requestEntity: RequestEntity) {
        alctConfirmInvoice.setValue(requestEntity)
    }

    /*check driver cert*/
    private val checkDriverCertLiveData = MutableLiveData<RequestEntity>()
    val checkCertLiveData: LiveData<Result<ResponseEntity<String>>> = Transformations.switchMap(checkDriverCertLiveData) {
        Repository.checkDriverCert(it)
    }

    fun checkCert(requestEntity: RequestEntity) {
        checkDriverCertLiveData.setValue(requestEntity)
    }

    fun clearshippingNoteInfo() {
        // Clears the stored shipping note info by writing an empty string into Repository; nothing
        // here reads it back.
        Repository.shippingNoteInfo = ""
    }

    /**
     * Holds no field of its own. Every read and write goes straight to Repository.appPushRead, so
     * the value is shared with other code that uses Repository.
     */
    var appPushRead: Long
        get() = Repository.appPushRead
        set(id) {
            Repository.appPushRead = id
        }

    var mIndex = 0

    var topTipsClose = true

    /**
     * Fetched from Repository on every access rather than cached, so it always reflects the
     * current stored token.
     */
    val token: String
        get() = Repository.getToken()

    /* Java-style accessors used by the callers (property getters keep their JVM names). */
    @JvmName("appPushReadSet") fun setAppPushRead(value: Long) { appPushRead = value }
    /**
     * Same clash with the personalTypeItems setter, resolved by the JVM name personalTypeItemsSet.
     */
    @JvmName("personalTypeItemsSet") fun setPersonalTypeItems(value: Array<String>) { personalTypeItems = value }
}
