/*
 * Each request is stored in a private MutableLiveData trigger, and a matching public LiveData uses
 * switchMap to hand it to a Repository call, so observers get the result of the latest request
 * only. There are five such trigger and result pairs, covering driver agreement, contract preview,
 * waybill info, unit change and the other-price list. A request has to be set through its method
 * and the result LiveData has to be observed before the Repository call runs.
 */
package com.quamero.jalnovan.ui.waybill

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap

import com.quamero.jalnovan.entity.UWaybill
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity

class WaybillDetailVIewMode : ViewModel() {

    private val waybillDetail = MutableLiveData<RequestEntity>()
    private val checkWaybillInfo = MutableLiveData<RequestEntity>()
    private val modifyUnit = MutableLiveData<RequestEntity>()
    private val waybillOtherPrice = MutableLiveData<RequestEntity>()
    private val driverAgree = MutableLiveData<RequestEntity>()

    /**
     * When a new request arrives, switchMap drops the previous Repository LiveData, so an older
     * result is not delivered after a newer one.
     */
    val driverAgreeLiveData = driverAgree.switchMap { Repository.driverAgree(it) }

    fun driverAgree(requestEntity: RequestEntity) {
        // Assigning value uses setValue, which must be called on the main thread. Background
        // callers would need postValue.
        driverAgree.value = requestEntity
    }


    fun getToken() = Repository.getToken()

    fun contractPreview(request:RequestEntity) {
        waybillDetail.value = request
    }

    /**
     * The waybillDetail trigger is set by contractPreview, so this emits contract preview results
     * rather than waybill info.
     */
    val waybillDetailLiveData = Transformations.switchMap(waybillDetail) { request ->
        Repository.contractPreview(request)
    }

    fun checkWaybillInfo(request:RequestEntity) {
        checkWaybillInfo.value = request
    }

    val checkWaybillInfoLiveData = Transformations.switchMap(checkWaybillInfo) { request ->
        Repository.waybillDetailInfo(request)
    }


    fun modifyUnit(request:RequestEntity) {
        modifyUnit.value = request
    }

    val modifyUnitLiveData = Transformations.switchMap(modifyUnit) { request ->
        Repository.modifyUnit(request)
    }


    var mWaybill: UWaybill? = null

    fun waybillOtherPrice(request:RequestEntity) {
        waybillOtherPrice.value = request
    }

    val waybillOtherPriceLiveData = Transformations.switchMap(waybillOtherPrice) { request ->
        Repository.uwaybillOtherList(request)
    }

    /** Callers read both token and getToken(). */
    @get:JvmName("tokenValue")
    val token: String get() = getToken()
}
