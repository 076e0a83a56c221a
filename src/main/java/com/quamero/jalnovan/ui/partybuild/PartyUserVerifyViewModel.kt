/*
 * Backs the approval screen and shares the registration flow's pattern: partyReg feeds
 * Repository.partyReg through switchMap, and party-user data lives in Repository rather than here.
 * selectType and partyStatus are plain fields the screen sets and reads.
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
 * 党员 注册审批
 */
class PartyUserVerifyViewModel : ViewModel() {

    val token: String get() = Repository.getToken()

    val user: UDriver get() = Repository.getUserInfo()

    var selectType: Int = 0

    /**
     * Starts at 1 rather than 0; this class never reads or changes it.
     */
    var partyStatus : Int = 1

    /**
     * 获取党建verify
     */
    fun getPartyUser(): PartyUserVerify? {
        // Reads the same Repository.partyUser that PartyUserRegViewModel sets.
        return Repository.partyUser
    }

    fun setPartyUser(info : PartyUserVerify) {
        Repository.setPartyUser(info)
    }

    private val partyReg = MutableLiveData<RequestEntity>()

    private val partyRegCode = MutableLiveData<RequestEntity>()

    private val uploadImg = MutableLiveData<RequestEntity>()

    /**
     * 党员注册申请
     */
    val partyRegLiveData: LiveData<Result<ResponseEntity<String>>> =
        Transformations.switchMap(partyReg) {
            // Only the latest request's result is delivered, because switchMap drops the previous
            // source.
            Repository.partyReg(it)
        }

    fun partyReg(requestEntity: RequestEntity) {
        partyReg.value = requestEntity
    }
}
