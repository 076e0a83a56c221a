/*
 * Loads container binding info: getContainerBindInfo posts a request, and bindInfoLiveData
 * re-subscribes to Repository.containerBindInfo for each new request.
 */
package com.quamero.jalnovan.ui.waybill

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity

class ContainerInfoViewModel : ViewModel() {

    val token get() = Repository.getToken()

    private val containerBindInfo = MutableLiveData<RequestEntity>()

    /**
     * Assigns .value, so it must be called on the main thread.
     */
    fun getContainerBindInfo(requestEntity: RequestEntity) {
        containerBindInfo.value = requestEntity
    }

    val bindInfoLiveData = Transformations.switchMap(containerBindInfo) {
        Repository.containerBindInfo(it)
    }

}
