/*
 * Each call stores a RequestEntity, and the matching switchMap LiveData runs Repository.taskPage
 * or Repository.taskDetails with it, switching to the newest request. Refresh and load-more share
 * taskPage but stay on separate streams, while pageCurrent and mList hold the paging state.
 */
package com.quamero.jalnovan.ui.waybill

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.quamero.jalnovan.entity.UTaskPlan
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity

class SearchTaskViewModel : ViewModel() {
    private val refreshData = MutableLiveData<RequestEntity>()
    //页码
    val pageSize = 10
    var pageCurrent = 1
    val mList = ArrayList<UTaskPlan>()
    //记录点击后的taskId
    var id="";
    /**
     * Both id and taskId start empty and are only set by callers.
     */
    var taskId="";
    private val loadMoreData= MutableLiveData<RequestEntity>()
    private val taskDetails= MutableLiveData<RequestEntity>()
    fun refreshData(reuqest: RequestEntity){
        refreshData.value=reuqest
    }
    fun taskDetails(reuqest: RequestEntity){
        taskDetails.value=reuqest
    }
    fun loadMoreData(reuqest: RequestEntity){
        loadMoreData.value=reuqest
    }
    val token: String
        get() = Repository.getToken()

    val refreshLiveData=Transformations.switchMap(refreshData) { request ->
        Repository.taskPage(request)
    }
    /**
     * A new taskDetails request replaces the previous source, so only the latest details result is
     * delivered.
     */
    val taskDetailsLiveDate=Transformations.switchMap(taskDetails) { request ->
        Repository.taskDetails(request)
    }
    val loadMoreLiveDate=Transformations.switchMap(loadMoreData) { request ->
        Repository.taskPage(request)
    }
}
