/*
 * Backs party member registration: partyReg stores a request that switchMap forwards to
 * Repository.partyReg, whose result observers get through partyRegLiveData. Token, user and
 * party-user data are read from Repository on every access and are not held here.
 */
package com.quamero.jalnovan.ui.partybuild

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.quamero.jalnovan.entity.UDriver
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.PartyUserVerify
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity

import kotlin.Result

/**
 * 党员 注册为党员
 */
class PartyUserRegViewModel : ViewModel() {

    val token: String get() = Repository.getToken()

    val user: UDriver get() = Repository.getUserInfo()

    var selectType: Int = 0

    /**
     * 获取党建verify
     */
    fun getPartyUser(): PartyUserVerify? {
        // Nullable, so callers must handle the case where Repository holds no party-user record.
        return Repository.partyUser
    }

    fun setPartyUser(info : PartyUserVerify) {
        // Writes into the shared Repository, so PartyUserVerifyViewModel's getPartyUser reads this
        // same value.
        Repository.setPartyUser(info)
    }


    /**
     * 党员注册申请
     */
    private val partyReg = MutableLiveData<RequestEntity>()

    val partyRegLiveData: LiveData<Result<ResponseEntity<String>>> =
        Transformations.switchMap(partyReg) {
            // Only the latest request's result is delivered; an earlier one still running is no
            // longer observed.
            Repository.partyReg(it)
        }

    fun partyReg(requestEntity: RequestEntity) {
        // Uses setValue, so this must be called on the main thread.
        partyReg.value = requestEntity
    }

    /** Callers read both token and getToken(). */
    @JvmName("tokenValue")
    fun getToken() = token

    /** Callers read both partyUser and getPartyUser(). */
    @get:JvmName("partyUserValue")
    val partyUser: PartyUserVerify? get() = getPartyUser()
}
