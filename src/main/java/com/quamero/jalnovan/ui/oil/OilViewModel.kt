/*
 * Backs the station screen: four request methods each set a private trigger, and switchMap maps
 * each trigger to a Repository call exposed as a LiveData. Refresh and load-more both use
 * findStation, but through separate triggers, so their results stay apart. Paging state and the
 * location fields lon, lat and cityCode are plain fields set from outside; this class only stores
 * them.
 */
package com.quamero.jalnovan.ui.oil

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.quamero.jalnovan.entity.OilEntity
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity

class OilViewModel : ViewModel() {
    private val getOilMainInfo = MutableLiveData<RequestEntity>()
    private val refreshData = MutableLiveData<RequestEntity>()
    private val loadMoreData = MutableLiveData<RequestEntity>()
    private val payCode = MutableLiveData<RequestEntity>()
    /**
     * Fifteen items per page here, against ten in OilFuelsViewModel; mList holds the accumulated
     * OilEntity rows, and this class never clears it.
     */
    val pageSize = 15
    var pageCurrent = 1
    val mList = ArrayList<OilEntity>()
    var lon: String? = null
    var lat: String? = null
    var cityCode: String? = null

    val oilMainInfoLiveData = Transformations.switchMap(getOilMainInfo) { request ->
        Repository.getOilMainInfo(request)
    }
    val payCodeLiveData = Transformations.switchMap(payCode) { request ->
        Repository.payCode(request)
    }
    val refreshLiveData = Transformations.switchMap(refreshData) { request ->
        Repository.findStation(request)
    }

    val loadMoreLiveData = Transformations.switchMap(loadMoreData) { request ->
        Repository.findStation(request)
    }

    fun getOilMainInfo(request: RequestEntity) {
        getOilMainInfo.value = request
    }

    fun loadMoreData(request: RequestEntity) {
        loadMoreData.value = request
    }

    fun payCode(request: RequestEntity) {
        payCode.value = request
    }

    fun refreshData(request: RequestEntity) {
        refreshData.value = request
    }

    fun getToken(): String {
        return Repository.getToken()
    }

    /** Callers read both token and getToken(). */
    @get:JvmName("tokenValue")
    val token: String get() = getToken()
}
