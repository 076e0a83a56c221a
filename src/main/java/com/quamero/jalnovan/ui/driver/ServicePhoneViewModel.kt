/*
 * Turns each request given to servicePhone() into a Repository.getServicePhone lookup through
 * switchMap, so servicePhoneLiveDate follows only the newest request's result.
 */
package com.quamero.jalnovan.ui.driver

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.UrgentEntity

class ServicePhoneViewModel : ViewModel() {
    private val servicePhone = MutableLiveData<RequestEntity>()
    val mList = arrayListOf<UrgentEntity>()

    val servicePhoneLiveDate = Transformations.switchMap(servicePhone) { requestEntity ->
        Repository.getServicePhone(requestEntity)
    }

    fun servicePhone(requestEntity: RequestEntity) {
        servicePhone.value = requestEntity
    }

    /**
     * The token property's getter is renamed tokenValue on the JVM so it cannot clash with this
     * getToken(); both read Repository.getToken().
     */
    fun getToken() = Repository.getToken()

    /** Callers read both token and getToken(). */
    @get:JvmName("tokenValue")
    val token: String get() = getToken()
}
