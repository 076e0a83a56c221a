/*
 * Keeps request triggers and scratch state for waybill capacity features. Each public trigger
 * method stores a RequestEntity in its own private MutableLiveData, and the matching public
 * LiveData uses Transformations.switchMap to turn that request into a Repository call and expose
 * its Result. A call runs only while that LiveData has an active observer, and a newer request
 * replaces the earlier source. Paging counters, area strings and the temporary waybill fields are
 * plain mutable properties that callers set and read.
 */
package com.quamero.jalnovan.ui.waybill

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.quamero.jalnovan.entity.CarInfo
import com.quamero.jalnovan.entity.TaskWaybillRemindVo
import com.quamero.jalnovan.entity.UWaybill
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.Records
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity

class SourceViewModel : ViewModel() {

    /**
     * 添加运力
     */
    fun addwaybillStrive(reuqest: RequestEntity) {
        // Assigning value fires the switchMap, which calls Repository.addwaybillStrive. setValue
        // must run on the main thread, and sending the same request twice still triggers a second
        // call.
        addwaybillStrive.value = reuqest
    }

    /**
     * 清除临时数据
     */
    fun clearTempData() {
        waybill = null
        waybillId = null
        // Only these three fields are reset; distance, visible, the paging fields and the area
        // fields keep their values.
        sourceSelcetType = null
    }

    /**
     * The token property below delegates here. Its JVM getter is renamed tokenValue because the
     * default getter name getToken would clash with this function's signature.
     */
    fun getToken(): String = Repository.getToken()

    /** Callers read both token and getToken(). */
    @get:JvmName("tokenValue")
    val token: String get() = getToken()

    /**
     * 获取组车次数
     */
    fun getMixcomNum(reuqest: RequestEntity) {
        getMixcomNum.value = reuqest
    }

    /**
     * 获取我的车辆
     */
    fun getMyCars(reuqest: RequestEntity) {
        getMyCars.value = reuqest
    }

    // 加载更多
    fun loadMoreWaybillStrive(reuqest: RequestEntity) {
        // Load-more and refresh both reach Repository.getWaybillStrive, but separate triggers keep
        // their results on separate LiveData so observers can tell them apart.
        loadMoreWaybillStrive.value = reuqest
    }

    // 刷新运力
    fun refreshWaybillStrive(reuqest: RequestEntity) {
        refreshWaybillStrive.value = reuqest
    }

    // 发布运力信息
    fun saveBydriver(reuqest: RequestEntity) {
        saveBydriver.value = reuqest
    }

    // 运力详情
    fun sourceDetail(reuqest: RequestEntity) {
        sourceDetail.value = reuqest
    }

    /**
     * 添加运力
     */
    private val addwaybillStrive = MutableLiveData<RequestEntity>()

    /**
     * 添加运力liveData
     */
    val addwaybillStriveLiveData: LiveData<Result<ResponseEntity<TaskWaybillRemindVo>>> =
        Transformations.switchMap(addwaybillStrive) { request ->
            Repository.addwaybillStrive(request)
        }

    /**
     * 获取组车次数
     */
    private val getMixcomNum = MutableLiveData<RequestEntity>()

    /**
     * 获取组车次数
     */
    val getMixcomNumLiveDate: LiveData<Result<ResponseEntity<String>>> =
        Transformations.switchMap(getMixcomNum) { request ->
            Repository.getMixcomNum(request)
        }

    /* 分页相关变量 */
    val pageSize = 10

    /**
     * Starts at 1 and is changed by callers, while pageSize stays at 10.
     */
    var pageCurrent = 1

    /**
     * The list object itself is fixed; callers add to or clear its contents.
     */
    val mList = arrayListOf<UWaybill>()

    /**
     * 我的车辆
     */
    private val getMyCars = MutableLiveData<RequestEntity>()

    /**
     * 我的车辆
     */
    val myCarsLiveData: LiveData<Result<ResponseEntity<List<CarInfo>>>> =
        Transformations.switchMap(getMyCars) { request ->
            Repository.getMyCars(request)
        }

    // 起止区域
    var startArea: String = ""
    var endArea: String = ""

    /* 距离阈值 */
    val THRESHOLD = 10f

    /**
     * 加载更多运力
     */
    private val loadMoreWaybillStrive = MutableLiveData<RequestEntity>()

    /**
     * 加载更多运力
     */
    val loadMoreLiveDate: LiveData<Result<ResponseEntity<Records>>> =
        Transformations.switchMap(loadMoreWaybillStrive) { request ->
            Repository.getWaybillStrive(request)
        }

    /**
     * 刷新运力信息
     */
    private val refreshWaybillStrive = MutableLiveData<RequestEntity>()

    /**
     * 刷新运力信息
     */
    val refreshLiveData: LiveData<Result<ResponseEntity<Records>>> =
        Transformations.switchMap(refreshWaybillStrive) { request ->
            Repository.getWaybillStrive(request)
        }

    /**
     * 发布运力信息
     */
    private val saveBydriver = MutableLiveData<RequestEntity>()

    /**
     * 发布运力信息
     */
    val saveBydriverLiveData: LiveData<Result<ResponseEntity<String>>> =
        Transformations.switchMap(saveBydriver) { request ->
            Repository.saveBydriver(request)
        }

    /**
     * 运力详情
     */
    private val sourceDetail = MutableLiveData<RequestEntity>()

    /**
     * 运力详情
     */
    val sourceDetailLiveData: LiveData<Result<ResponseEntity<UWaybill>>> =
        Transformations.switchMap(sourceDetail) { request ->
            Repository.sourceDetail(request)
        }

    /**
     * 临时数据
     */
    var waybill: UWaybill? = null
    var waybillId: String? = null
    var distance = 0F
    /**
     * Starts true and is not reset by clearTempData.
     */
    var visible = true
    var sourceSelcetType: Int? = null
}
