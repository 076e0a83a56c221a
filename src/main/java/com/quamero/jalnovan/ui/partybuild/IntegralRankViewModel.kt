/*
 * Requests pacesetter rankings. Each RequestEntity passed to refreshPacesetterData makes switchMap
 * call Repository.getPacesetter and switch refreshPacesetterLiveData to that result. The filter
 * fields and list are held here so they survive the screen's recreation.
 */
package com.quamero.jalnovan.ui.partybuild

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.Pacesetter
import com.quamero.jalnovan.logic.model.RequestEntity

class IntegralRankViewModel : ViewModel(){
    /*0 区本级  1 分组*/
    var pacesetterType = 0
    /*1 日度 2月度 3年度*/
    var timeType = 0
    private val refreshPacesetterData = MutableLiveData<RequestEntity>()
    /**
     * A new request replaces the previous Repository source, so an earlier reply arriving later is
     * not passed on.
     */
    val refreshPacesetterLiveData = Transformations.switchMap(refreshPacesetterData){
        Repository.getPacesetter(it)
    }
    fun getToken() = Repository.getToken()

    fun refreshPacesetterData(requestEntity: RequestEntity){
        refreshPacesetterData.value = requestEntity
    }


    val pageSize = 30
    val pacesetterList = ArrayList<Pacesetter>()
    var top = 30
}
