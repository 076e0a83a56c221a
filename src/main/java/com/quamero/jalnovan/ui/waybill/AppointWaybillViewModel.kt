/*
 * Two independent request flows for assigning a waybill: getMyCars fetches the driver's vehicles
 * and appointWaybill submits the assignment, each through its own trigger and a switchMap onto
 * Repository.
 */
package com.quamero.jalnovan.ui.waybill

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity

class AppointWaybillViewModel : ViewModel() {

    val token get() = Repository.getToken()

    private val getMyCars = MutableLiveData<RequestEntity>()
    private val appointWaybill = MutableLiveData<RequestEntity>()
    /**
     * taskId, cars and licenseplateno are plain holders filled by callers; nothing in this class
     * reads them when building requests.
     */
    var taskId = ""
    //已绑定车辆
    var cars = ArrayList<String>()
    var licenseplateno = ""

    fun getMyCars(requestEntity: RequestEntity) {
        getMyCars.value = requestEntity
    }

    val getMyCarsLiveData = Transformations.switchMap(getMyCars) {
        Repository.getMyCars(it)
    }

    fun appointWaybill(requestEntity: RequestEntity) {
        appointWaybill.value = requestEntity
    }

    val appointWaybillLiveData = Transformations.switchMap(appointWaybill) {
        Repository.appointWaybill(it)
    }

}
