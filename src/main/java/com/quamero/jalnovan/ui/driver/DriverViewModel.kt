/*
 * Keeps driver-authentication form state and sends four request kinds (real-name lookup, Rz image
 * upload, common image upload, auth save) to the Repository. Each trigger method sets a private
 * MutableLiveData, and its switchMap-derived LiveData follows the Repository result for the newest
 * request. Form data such as driver, imageType, selectType and the option arrays live here, so
 * they outlast configuration changes.
 */
package com.quamero.jalnovan.ui.driver

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap

import com.quamero.jalnovan.entity.UDriver
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity

class DriverViewModel : ViewModel() {
    var hasGotToken: Boolean = false

    private val realName = MutableLiveData<RequestEntity>()

    private val upLoadRzImg = MutableLiveData<RequestEntity>()
    private val saveDriverAuth = MutableLiveData<RequestEntity>()
    private val upLoadCommonImg = MutableLiveData<RequestEntity>()

    val upLoadRzImgLiveData = upLoadRzImg.switchMap {
        Repository.upLoadRzImg(it)
    }

    val upLoadCommonImgLiveData = upLoadCommonImg.switchMap {
        Repository.upLoadCommonImg(it)
    }

    val realNameLiveData = realName.switchMap {
        Repository.realname(it)
    }

    /**
     * The save trigger is routed to Repository.realnameAuth, not to a Repository method named
     * after saveDriverAuth.
     */
    val saveDriverAuthLiveData = saveDriverAuth.switchMap {
        Repository.realnameAuth(it)
    }

    val token: String
        get() = Repository.getToken()
    var driver: UDriver = UDriver()

    /**
     * -1 stands for no selection, and both fields start there.
     */
    var imageType: Int = -1
    var selectType: Int = -1
    var politicalOutlookItems: Array<String> = arrayOf()
    var personalTypeItems: Array<String> = arrayOf()


    /**
     * Resets only driver and imageType. selectType and the two option arrays keep their values.
     */
    fun clearTempData() {
        driver = UDriver()
        imageType = -1
    }

    fun getRealName(requestEntity: RequestEntity) {
        realName.value = requestEntity
    }

    fun upLoadRzImg(requestEntity: RequestEntity) {
        upLoadRzImg.value = requestEntity
    }

    fun upLoadCommonImg(requestEntity: RequestEntity) {
        upLoadCommonImg.value = requestEntity
    }


    fun saveDriverAuth(requestEntity: RequestEntity) {
        saveDriverAuth.value = requestEntity
    }
}
