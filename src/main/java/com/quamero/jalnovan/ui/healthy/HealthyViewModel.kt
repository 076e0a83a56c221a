/*
 * Holds state for a health screen: two private request LiveData inputs are each switch-mapped to
 * one Repository call, with plain fields for a selection index, two URLs and a waybill kept beside
 * them. A caller pushes a RequestEntity through covidHealth or covidNuclein, and observers of the
 * matching public LiveData receive whatever the Repository returns for that request. The @JvmName
 * accessors give Java callers explicitly named getters and setters.
 */
package com.quamero.jalnovan.ui.healthy

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap

import com.quamero.jalnovan.entity.UWaybill
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity

class HealthyViewModel : ViewModel() {

    private val covidHealth = MutableLiveData<RequestEntity>()
    private val covidNuclein = MutableLiveData<RequestEntity>()
    /**
     * Starts at -1 until a caller stores a selection.
     */
    var selectType = -1

    /**
     * Each new request runs a fresh Repository call, and observers follow only the LiveData from
     * the latest request.
     */
    val covidHealthLiveData = covidHealth.switchMap {
        Repository.covidHealth(it)
    }
    val covidNucleinLiveData = covidNuclein.switchMap {
        Repository.covidNuclein(it)
    }
    fun covidHealth(request: RequestEntity) {
        covidHealth.value = request
    }

    fun covidNuclein(request: RequestEntity) {
        covidNuclein.value = request
    }

    var healthyCodeUrl: String? = null
    var nucleicacidUrl: String? = null

    var mWaybill: UWaybill? = null

    /**
     * Has no backing field, so every read asks Repository again.
     */
    val token get() = Repository.getToken()

    /** Callers read both token and getToken(). */
    @JvmName("tokenValue")
    fun getToken() = token

    /* Java-style accessors used by the callers (property getters keep their JVM names). */
    @JvmName("selectTypeGet") fun getSelectType() = selectType
    @JvmName("selectTypeSet") fun setSelectType(value: Int) { selectType = value }
    @JvmName("healthyCodeUrlGet") fun getHealthyCodeUrl() = healthyCodeUrl
    @JvmName("healthyCodeUrlSet") fun setHealthyCodeUrl(value: String?) { healthyCodeUrl = value }
    @JvmName("nucleicacidUrlGet") fun getNucleicacidUrl() = nucleicacidUrl
    @JvmName("nucleicacidUrlSet") fun setNucleicacidUrl(value: String?) { nucleicacidUrl = value }
    @JvmName("mWaybillGet") fun getMWaybill() = mWaybill
    @JvmName("mWaybillSet") fun setMWaybill(value: UWaybill?) { mWaybill = value }
    @JvmName("covidHealthLiveDataGet") fun getCovidHealthLiveData() = covidHealthLiveData
    @JvmName("covidNucleinLiveDataGet") fun getCovidNucleinLiveData() = covidNucleinLiveData
}
