/*
 * Backs a paged party feedback screen: it refreshes and extends the list, fetches and deletes a
 * single entry, adds an entry and uploads an image. Each request method sets a private trigger
 * LiveData, and the matching switchMap property makes the Repository call, so a new request
 * replaces the previous response source for observers. Besides paging and mList, it keeps an image
 * URL, an index and four selection style values. These last as long as the ViewModel, so they
 * outlive configuration changes. The functions at the end give Java callers named accessors.
 */
package com.quamero.jalnovan.ui.partybuild

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap

import com.quamero.jalnovan.entity.UDriver
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.PartyFeedback
import com.quamero.jalnovan.logic.model.RequestEntity

class PartyFeedbackViewModel : ViewModel() {


    private val refreshData: MutableLiveData<RequestEntity> = MutableLiveData()
    private val loadMoreData: MutableLiveData<RequestEntity> = MutableLiveData()
    private val getPartySuggById: MutableLiveData<RequestEntity> = MutableLiveData()
    private val deletePartySuggById: MutableLiveData<RequestEntity> = MutableLiveData()
    private val addPartySugg: MutableLiveData<RequestEntity> = MutableLiveData()
    /**
     * Every trigger must be set on the main thread, because its setter uses LiveData.setValue.
     */
    private val upoadImg: MutableLiveData<RequestEntity> = MutableLiveData()

    val mList = arrayListOf<PartyFeedback>()
    val pageSize = 15
    var pageCurrent = 1
    var imgUrl = ""
    var mIndex = 1

    val token: String
        get() = Repository.getToken()

    var id = 0


    /**
     * These hold colour and background values for the selected and unselected states. Each stays 0
     * until it is assigned from outside.
     */
    var selectColor = 0
    var selectBg = 0
    var unSelectColor = 0
    var unSelectBg = 0


    val user: UDriver
        get() = Repository.getUserInfo()


    fun refreshData(requestEntity: RequestEntity) {
        refreshData.value = requestEntity
    }

    fun loadMoreData(requestEntity: RequestEntity) {
        loadMoreData.value = requestEntity
    }

    fun getPartySuggById(requestEntity: RequestEntity) {
        getPartySuggById.value = requestEntity
    }

    fun deletePartySuggById(requestEntity: RequestEntity) {
        deletePartySuggById.value = requestEntity
    }

    fun addPartySugg(requestEntity: RequestEntity) {
        addPartySugg.value = requestEntity
    }

    fun upLoad(requestEntity: RequestEntity) {
        upoadImg.value = requestEntity
    }

    val refreshLiveData = refreshData.switchMap {
        Repository.partysuggList(it)
    }


    val loadMoreLiveData = loadMoreData.switchMap {
        Repository.partysuggList(it)
    }

    /**
     * Nothing in this class copies the upload result into imgUrl.
     */
    val upoadImgLiveData = upoadImg.switchMap {
        Repository.upLoadSuggImg(it)
    }


    val getPartySuggByIdLiveData = getPartySuggById.switchMap {
        Repository.getPartySuggById(it)
    }


    val deletePartySuggByIdLiveData = deletePartySuggById.switchMap {
        Repository.deletePartySuggById(it)
    }

    val addPartySuggLiveData = addPartySugg.switchMap {
        Repository.addPartySugg(it)
    }

    /** Callers read both token and getToken(). */
    @JvmName("tokenValue")
    fun getToken() = token

    /* Java-style accessors used by the callers (property getters keep their JVM names). */
    @JvmName("userGet") fun getUser() = user
    /**
     * As with userGet, the Get-suffixed JVM names keep these functions from clashing with the
     * getters of the properties they return.
     */
    @JvmName("upoadImgLiveDataGet") fun getUpoadImgLiveData() = upoadImgLiveData
    @JvmName("addPartySuggLiveDataGet") fun getAddPartySuggLiveData() = addPartySuggLiveData
}
