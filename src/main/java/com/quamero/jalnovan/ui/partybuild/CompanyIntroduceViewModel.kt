/*
 * Backs a company introduction list with pull-to-refresh, load-more paging and a detail lookup.
 * Refresh and load-more have separate triggers that both call Repository.getTPartyCompanyPage, so
 * each observer knows whether its result replaces the list or extends it. mList, pageCurrent and
 * id are state held for the caller, which updates them itself.
 */
package com.quamero.jalnovan.ui.partybuild

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.CompanyIntroduceEntity
import com.quamero.jalnovan.logic.model.RequestEntity

import java.util.ArrayList

class CompanyIntroduceViewModel : ViewModel() {
    var id = 0

    private val refreshData = MutableLiveData<RequestEntity>()
    private val loadMoreData = MutableLiveData<RequestEntity>()
    private val getDetails = MutableLiveData<RequestEntity>()

    val mList = ArrayList<CompanyIntroduceEntity>()
    val pageSize = 20
    var pageCurrent = 1

    // 下拉刷新数据
    fun refreshData(requestEntity: RequestEntity) {
        refreshData.value = requestEntity
    }

    val refreshLiveData = Transformations.switchMap(refreshData) {
        Repository.getTPartyCompanyPage(it)
    }

    // 上拉加载数据
    fun loadMoreData(requestEntity: RequestEntity) {
        loadMoreData.value = requestEntity
    }

    /**
     * This is the same Repository call as refreshLiveData, so the page fetched depends only on the
     * RequestEntity the caller builds from pageCurrent and pageSize.
     */
    val loadMoreLiveData = Transformations.switchMap(loadMoreData) {
        Repository.getTPartyCompanyPage(it)
    }

    // 获取详情
    fun getDetails(requestEntity: RequestEntity) {
        getDetails.value = requestEntity
    }

    val getDetailsLiveData = Transformations.switchMap(getDetails) {
        Repository.getCompanyIntroduceById(it)
    }

    val token: String
        get() = Repository.getToken()
}
