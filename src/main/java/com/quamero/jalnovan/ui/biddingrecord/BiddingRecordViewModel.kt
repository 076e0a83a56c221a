/*
 * Serves bidding-record lookups and deletions to the UI. Each public trigger stores its
 * RequestEntity in a private MutableLiveData, and a switchMap swaps in the LiveData the Repository
 * returns for it. Observers get results only after the matching trigger has been called.
 */
package com.quamero.jalnovan.ui.biddingrecord

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.quamero.jalnovan.entity.BiddingRecordEntity
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity

import java.util.ArrayList

class BiddingRecordViewModel:ViewModel(){

    private val getListBydriverInfo = MutableLiveData<RequestEntity>()

    private val biddingRecordDelById = MutableLiveData<RequestEntity>()

    /**
     * Each new request drops the previous Repository source, so observers see only the newest
     * request's result.
     */
    val recordLiveData = Transformations.switchMap(getListBydriverInfo){ request ->
        Repository.getListBydriverId(request)
    }

    val delRecordLiveData = Transformations.switchMap(biddingRecordDelById){ request ->
        Repository.biddingRecordDelById(request)
    }

    /**
     * Read from the Repository on every access and never cached in this ViewModel.
     */
    val token: String
        get() = Repository.getToken()

    var msgType = 0
    val mList = ArrayList<BiddingRecordEntity>()
    fun getListBydriverInfo(requestEntity: RequestEntity){
        getListBydriverInfo.value = requestEntity
    }

    fun biddingRecordDelById(requestEntity: RequestEntity){
        biddingRecordDelById.value = requestEntity
    }
}
