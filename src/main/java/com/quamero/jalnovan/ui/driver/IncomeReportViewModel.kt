/*
 * Loads income-report data: a total, a monthly waybill result and a yearly waybill result, each
 * fetched through the Repository. A trigger method stores its RequestEntity in a private
 * MutableLiveData, and the matching switchMap LiveData re-subscribes to the Repository result for
 * that request. The month and year fields start at the current calendar period so that callers can
 * build their first request from them.
 */
package com.quamero.jalnovan.ui.driver

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap

import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.MonthWaybill
import com.quamero.jalnovan.logic.model.RequestEntity

import java.util.ArrayList
import java.util.Calendar

class IncomeReportViewModel : ViewModel() {

    private val totalRes = MutableLiveData<RequestEntity>()
    private val waybillMonthRes = MutableLiveData<RequestEntity>()
    private val waybillYearRes = MutableLiveData<RequestEntity>()

    /**
     * Setting a new request swaps out the old Repository source, so only the latest total result
     * is delivered.
     */
    val totalResLiveData = totalRes.switchMap() {
        Repository.totalRes(it)
    }

    val waybillMonthResLiveData = waybillMonthRes.switchMap() {
        Repository.waybillMonthRes(it)
    }

    val waybillYearResLiveData = waybillYearRes.switchMap() {
        Repository.waybillYearRes(it)
    }
    val token: String
        get() = Repository.getToken()

    var monthType = 1
    var yearType = 1
    // yyyy-MM
    var month:String = getCurrentMonth()
    /**
     * Both defaults are computed once, when the ViewModel is created, and stay the same until
     * reassigned, even if the calendar month changes.
     */
    var year:String = getCurrentYear()
    val mList = ArrayList<MonthWaybill>()

    /**
     * Calendar.MONTH is zero-based, hence the +1. Months below 10 get a leading zero, so March
     * becomes "03" and the result reads year-03, while November stays "11".
     */
    private fun getCurrentMonth(): String {
        val calendar = Calendar.getInstance()
        val y = calendar.get(Calendar.YEAR)
        val m = calendar.get(Calendar.MONTH) +1
        val newM = if (m < 10) "0$m" else m.toString() + ""
        return  y.toString() + "-" + newM
    }

    /**
     * Returns the current calendar year as plain digits, the format the yearly request is expected
     * to use.
     */
    private fun getCurrentYear(): String {
        val calendar = Calendar.getInstance()
        val y = calendar.get(Calendar.YEAR)
        return  y.toString() + ""
    }

    fun totalRes(requestEntity: RequestEntity){
        totalRes.value = requestEntity
    }

    fun waybillMonthRes(requestEntity: RequestEntity){
        waybillMonthRes.value = requestEntity
    }

    fun waybillYearRes(requestEntity: RequestEntity){
        waybillYearRes.value = requestEntity
    }
}
