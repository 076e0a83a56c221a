/*
 * Triggers two Repository fetches, score account and party check, and passes user and token reads
 * and writes straight through to Repository. Each private MutableLiveData is a trigger: setting it
 * through scoreaccount() or partyCheck() makes switchMap call Repository with that request and
 * switch the public LiveData to the result, and nothing is fetched until a request is set.
 */
package com.quamero.jalnovan.ui.partybuild

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.PartyUserVerify
import com.quamero.jalnovan.logic.model.RequestEntity

class IntegralCenterViewModel : ViewModel(){
    private val scoreaccount = MutableLiveData<RequestEntity>()
    private val partyCheck = MutableLiveData<RequestEntity>()
    val scoreaccountLiveData = Transformations.switchMap(scoreaccount) {
        Repository.scoreaccount(it)
    }
    val partyCheckLiveData = Transformations.switchMap(partyCheck) {
        Repository.partyCheck(it)
    }

    fun getUser() = Repository.partyUser

    fun getToken() = Repository.getToken()

    fun scoreaccount(requestEntity: RequestEntity){
        scoreaccount.value = requestEntity
    }

    fun partyCheck(request: RequestEntity){
        partyCheck.value = request
    }

    var partyStatus = 1


    var partyUser: PartyUserVerify?
        get() = Repository.partyUser
        /**
         * Null assignments are dropped, so this setter never clears the stored user; the JvmName
         * stops its JVM name from clashing with the setPartyUser function.
         */
        @JvmName("partyUserUpdate") set(info) {
            info?.let { setPartyUser(it) }
        }

    fun setPartyUser(info: PartyUserVerify){
        Repository.setPartyUser(info)
    }

    /** Callers read both token and getToken(). */
    @get:JvmName("tokenValue")
    val token: String get() = getToken()
}
