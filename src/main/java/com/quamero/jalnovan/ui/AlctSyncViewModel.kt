/*
 * Turns each request passed to the four trigger methods into a Repository call whose result is
 * exposed as LiveData. switchMap swaps to the newest call's source when another request arrives,
 * and runs only while its output is observed. The list, counters and type are plain state that
 * this class never updates.
 */
package com.quamero.jalnovan.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity

class AlctSyncViewModel : ViewModel() {
    private val updateAlctMsg = MutableLiveData<RequestEntity>()
    private val getWaybillById = MutableLiveData<RequestEntity>()
    private val getXHZPicInfo = MutableLiveData<RequestEntity>()
    private val getHDZPicInfo = MutableLiveData<RequestEntity>()

    val getWaybillByIdLiveData =
        Transformations.switchMap(getWaybillById) { Repository.getWaybillByid(it) }
    val updateAlctMsgLiveData =
        Transformations.switchMap(updateAlctMsg) { Repository.updateAlctMsg(it) }
    val getXHZPicInfoLiveData =
        Transformations.switchMap(getXHZPicInfo) { Repository.getPicInfo1(it) }
    /**
     * This uses the same repository call as getXHZPicInfoLiveData, but its own trigger keeps the
     * two results in separate streams.
     */
    val getHDZPicInfoLiveData =
        Transformations.switchMap(getHDZPicInfo) { Repository.getPicInfo1(it) }

    fun getWaybillById(request: RequestEntity) {
        // Assigning value is only allowed on the main thread, so the trigger methods must be
        // called from there.
        getWaybillById.value = request
    }

    fun getXHZPicInfo(request: RequestEntity) {
        getXHZPicInfo.value = request
    }

    fun getHDZPicInfo(request: RequestEntity) {
        getHDZPicInfo.value = request
    }

    fun updateAlctMsg(request: RequestEntity) {
        updateAlctMsg.value = request
    }

    fun getToken(): String {
        return Repository.getToken()
    }

    val mList = mutableListOf<String>()

    var faileCount = 0
    var successCount = 0
    var untreatedCount = 0

    var type = 0
}
