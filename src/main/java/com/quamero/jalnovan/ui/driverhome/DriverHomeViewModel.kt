/*
 * Three MutableLiveData triggers each start a Repository call through switchMap, so
 * weatherLiveData, oftenLineLiveData and partyCheckLiveData follow the latest trigger, while
 * setPartyUser and getToken call Repository directly.
 */
package com.quamero.jalnovan.ui.driverhome

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap

import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.PartyUserVerify
import com.quamero.jalnovan.logic.model.RequestEntity

class DriverHomeViewModel : ViewModel() {
    private val getWeatherInfo = MutableLiveData<String>()
    private val oftenLine = MutableLiveData<RequestEntity>()
    private val partyCheck = MutableLiveData<RequestEntity>()
    /**
     * Defaults to 1; setPartyStatus also writes it and is renamed partyStatusSet on the JVM so it
     * cannot clash with this property's generated setter.
     */
    var partyStatus = 1

    val weatherLiveData = getWeatherInfo.switchMap {
        Repository.getWeatherInfo()
    }

    val partyCheckLiveData = partyCheck.switchMap {
        Repository.partyCheck(it)
    }

    fun setPartyUser(info: PartyUserVerify) {
        Repository.setPartyUser(info)
    }

    val oftenLineLiveData = oftenLine.switchMap{
        Repository.oftenLine(it)
    }

    fun getOftenLine(request: RequestEntity){
        oftenLine.value =request
    }

    fun getToken() = Repository.getToken()

    /**
     * The empty string only wakes the trigger; the switchMap lambda ignores it, so each call runs
     * Repository.getWeatherInfo() again.
     */
    fun getWeather() {
        getWeatherInfo.value = ""
    }

    fun partyCheck(request: RequestEntity) {
        partyCheck.value = request
    }

    /* Java-style accessors used by the callers (property getters keep their JVM names). */
    @JvmName("partyStatusSet") fun setPartyStatus(value: Int) { partyStatus = value }
}
