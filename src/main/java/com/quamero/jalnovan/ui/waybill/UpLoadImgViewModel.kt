/*
 * Holds the state of the waybill image upload screen and exposes each repository request as a
 * LiveData. Every request uses the same pattern: a public function stores a RequestEntity or path
 * in a private MutableLiveData, and a switchMap turns that value into the LiveData returned by the
 * matching Repository call. A new trigger replaces the earlier source, and a result arrives only
 * while the LiveData is observed. Plain fields keep the selected image type, upload flags and URLs
 * between calls.
 */
package com.quamero.jalnovan.ui.waybill

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.quamero.jalnovan.entity.UWaybill
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity

class UpLoadImgViewModel: ViewModel() {
    private val ereceipt = MutableLiveData<RequestEntity>()
    /**
     * Assigning value is a setValue call, so this must run on the main thread; use postValue to
     * trigger from a background thread.
     */
    fun ereceipt(requestEntity: RequestEntity){
        ereceipt.value = requestEntity
    }
    val ereceiptLiveData = Transformations.switchMap(ereceipt){
        Repository.ereceipt(it)
    }
    private val getElectronicPod = MutableLiveData<RequestEntity>()
    fun getElectronicPod(requestEntity: RequestEntity){
        getElectronicPod.value = requestEntity
    }
    val electronicPodLiveData = Transformations.switchMap(getElectronicPod){
        Repository.getElectronicPod(it)
    }
    /**
     * These are getters, so each read calls Repository again instead of caching a value.
     */
    val token
        get() = Repository.getToken()
    val user
        get() = Repository.getUserInfo()
    var waybill: UWaybill?=null
    private val orderImg = MutableLiveData<RequestEntity>()
    fun orderImg(requestEntity: RequestEntity){
        orderImg.value = requestEntity
    }
    val orderImgLiveData = Transformations.switchMap(orderImg){
        Repository.orderImg(it)
    }

    private val upLoadOrderImg = MutableLiveData<RequestEntity>()
    fun upLoadOrderImg(requestEntity: RequestEntity){
        upLoadOrderImg.value = requestEntity
    }
    val upLoadOrderImgLiveData = Transformations.switchMap(upLoadOrderImg){
        Repository.upLoadOrderImg(it)
    }

    private val updateAlctMsg = MutableLiveData<RequestEntity>()
    fun updateAlctMsg(requestEntity: RequestEntity){
        updateAlctMsg.value = requestEntity
    }
    val updateAlctMsgLiveData = Transformations.switchMap(updateAlctMsg){
        Repository.updateAlctMsg(it)
    }

    private val getXHZPicInfo = MutableLiveData<String>()
    fun getXHZPicInfo(path: String){
        getXHZPicInfo.value = path
    }
    /**
     * XHZ and HDZ both call Repository.getPicInfo, but each has its own trigger, so each type's
     * result arrives on its own LiveData and one does not replace the other.
     */
    val getXHZPicInfoLiveData = Transformations.switchMap(getXHZPicInfo){
        Repository.getPicInfo(it)
    }
    private val getHDZPicInfo = MutableLiveData<String>()
    fun getHDZPicInfo(path: String){
        getHDZPicInfo.value = path
    }
    val getHDZPicInfoLiveData = Transformations.switchMap(getHDZPicInfo){
        Repository.getPicInfo(it)
    }

    private val getUploadImgFaileList = MutableLiveData<RequestEntity>()
    fun getUploadImgFaileList(requestEntity: RequestEntity){
        getUploadImgFaileList.value = requestEntity
    }
    val getUploadImgFaileLiveData = Transformations.switchMap(getUploadImgFaileList){
        Repository.getUploadImgFaileList(it)
    }

    var isAlctUploadXHZ = false
    var isAlctUploadHDZ = false
    var xhzUrl: String? = null
    var hdzUrl: String? = null
    /**
     * Starts at -1, which matches neither XHZ (1) nor HDZ (2).
     */
    var selectType = -1
    var isSuccessXHZ = false
    var isSuccessHDZ = false
    var isUptoAlct = false
    val XHZ = 1
    val HDZ = 2
    /**
     * Both keys are present from the start, so reading imgMap[XHZ] or imgMap[HDZ] returns a String
     * rather than null unless a key is removed.
     */
    var imgMap: MutableMap<Int, String> = mutableMapOf(
        XHZ to "",
        HDZ to ""
    )
}
