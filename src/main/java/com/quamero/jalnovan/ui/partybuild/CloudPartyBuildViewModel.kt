/*
 * Drives a party-building screen through four request triggers. Each setter stores a RequestEntity
 * in its own private MutableLiveData, and the paired switchMap LiveData calls the matching
 * Repository method whenever a new value arrives. Paging and status are kept in pageSize,
 * pageCurrent and partyStatus, which callers read and update between requests. Token, user info
 * and the verified party user are read from Repository on every access, not cached here.
 */
package com.quamero.jalnovan.ui.partybuild

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.quamero.jalnovan.entity.UDriver
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.PartyUserVerify
import com.quamero.jalnovan.logic.model.RequestEntity

class CloudPartyBuildViewModel : ViewModel() {
    private val partMainData = MutableLiveData<RequestEntity>()
    private val partActionData = MutableLiveData<RequestEntity>()
    private val partyCheck = MutableLiveData<RequestEntity>()
    private val signInScoreIncome = MutableLiveData<RequestEntity>()
    fun partActionData(requestEntity: RequestEntity) {
        partActionData.value = requestEntity
    }

    val partActionLiveData = Transformations.switchMap(partActionData) {
        Repository.tpartyactivities(it)
    }

    fun partyCheck(request: RequestEntity) {
        partyCheck.value = request
    }

    val partyCheckLiveData = Transformations.switchMap(partyCheck) {
        Repository.partyCheck(it)
    }

    fun signInScoreIncome(request: RequestEntity) {
        signInScoreIncome.value = request
    }

    val signInScoreIncomeLiveData = Transformations.switchMap(signInScoreIncome) {
        Repository.signInScoreIncome(it)
    }

    /**
     * Fixed page size of 6, while pageCurrent starts at 1 and is changed only by callers.
     */
    val pageSize = 6
    var pageCurrent = 1
    var partyStatus = 1

    fun partMainData(requestEntity: RequestEntity) {
        partMainData.value = requestEntity
    }

    val partMainLiveData = Transformations.switchMap(partMainData) {
        Repository.partMainData(it)
    }

    fun setPartyUser(info: PartyUserVerify) {
        Repository.setPartyUser(info)
    }

    val token: String
        get() = Repository.getToken()

    val user: UDriver
        get() = Repository.getUserInfo()

    fun getPartyUser(): PartyUserVerify? {
        return Repository.partyUser
    }

    /* Java-style accessors used by the callers (property getters keep their JVM names). */
    @JvmName("partyStatusGet") fun getPartyStatus() = partyStatus
    /**
     * The JvmName renames are needed because functions called getPartyStatus and setPartyStatus
     * would clash on the JVM with the property's own generated accessors.
     */
    @JvmName("partyStatusSet") fun setPartyStatus(value: Int) { partyStatus = value }
}
