/*
 * Holds the state of a paged party activity list and sends each request to the Repository. Each
 * public request method writes a RequestEntity into its own private trigger, and the matching
 * switchMap property passes it to the Repository and exposes the response. A new trigger value
 * drops the previous source, so observers see only the latest request. Refresh and load-more make
 * the same Repository call through separate triggers, so the screen can tell a replacing result
 * from an appending one.
 */
package com.quamero.jalnovan.ui.partybuild

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap

import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.PartActionEntity
import com.quamero.jalnovan.logic.model.PartyUserVerify
import com.quamero.jalnovan.logic.model.RequestEntity

class PartyActionViewModel : ViewModel() {


    /**
     * setValue on these triggers must run on the main thread, and no Repository call starts until
     * the matching switchMap LiveData is observed.
     */
    private val refreshData: MutableLiveData<RequestEntity> = MutableLiveData()
    private val loadMoreData: MutableLiveData<RequestEntity> = MutableLiveData()
    private val getInfoById: MutableLiveData<RequestEntity> = MutableLiveData()
    private val getActivitiesNum: MutableLiveData<RequestEntity> = MutableLiveData()
    private val completeActivities: MutableLiveData<RequestEntity> = MutableLiveData()

    val pageSize = 15
    /**
     * Nothing in this class changes pageCurrent. It and pageSize are plain fields for building
     * RequestEntity values.
     */
    var pageCurrent = 1

    val mList = arrayListOf<PartActionEntity>()

    /**
     * This reads the Repository on every access and is not cached.
     */
    val token: String
        get() = Repository.getToken()

    var id = 0

    var type = 0



    fun refreshData(requestEntity: RequestEntity) {
        refreshData.value = requestEntity
    }

    fun loadMoreData(requestEntity: RequestEntity) {
        loadMoreData.value = requestEntity
    }

    fun getInfoById(requestEntity: RequestEntity) {
        getInfoById.value = requestEntity
    }

    fun getActivitiesNum(requestEntity: RequestEntity) {
        getActivitiesNum.value = requestEntity
    }

    /**
     * The result of this request arrives on scoreIncomeLiveData.
     */
    fun scoreIncome(requestEntity: RequestEntity) {
        completeActivities.value = requestEntity
    }


    var entity: PartActionEntity? = null


    val partyUser: PartyUserVerify?
        get() = Repository.partyUser


    val getActivitiesNumLiveData = getActivitiesNum.switchMap {
        Repository.getActivitiesNum(it)
    }

    val refreshLiveData = refreshData.switchMap {
        Repository.tpartyactivities(it)
    }


    val loadMoreLiveData = loadMoreData.switchMap {
        Repository.tpartyactivities(it)
    }


    val getInfoLiveData = getInfoById.switchMap {
        Repository.getInfoById(it)
    }


    val scoreIncomeLiveData = completeActivities.switchMap {
        Repository.completeActivities(it)
    }


}
