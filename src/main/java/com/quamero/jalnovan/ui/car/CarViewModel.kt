/*
 * Runs car-related server calls and keeps the screen state between them. Each public request
 * method puts a RequestEntity into its own private MutableLiveData trigger. A matching switchMap
 * turns that trigger into a Repository call and exposes the Result LiveData that call returns.
 * Screens call a request method and observe the paired LiveData. The mutable fields hold picker
 * options and the car and trailer being edited, and clearTampCache resets them. carAgre and token
 * read through to AppDataDao and Repository.
 */
package com.quamero.jalnovan.ui.car

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.quamero.jalnovan.entity.CarInfo
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.dao.AppDataDao
import com.quamero.jalnovan.logic.model.CompanyBusinessResult
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.model.UpLoadImgResponse

class CarViewModel : ViewModel() {
    /**
     * Each trigger feeds exactly one switchMap below, and its value is set through setValue, so
     * request methods must be called on the main thread.
     */
    private val carSearch = MutableLiveData<RequestEntity>()

    private val companyBusiness = MutableLiveData<RequestEntity>()

    private val addNewCar = MutableLiveData<RequestEntity>()

    private val upLoadRzImg = MutableLiveData<RequestEntity>()

    private val updateCarinfo = MutableLiveData<RequestEntity>()

    private val deleteCarinfo = MutableLiveData<RequestEntity>()

    private val getCarInfo = MutableLiveData<RequestEntity>()

    private val addCar = MutableLiveData<RequestEntity>()

    private val getMyCars = MutableLiveData<RequestEntity>()

    //    uiData
    var hasGotToken = false
    /**
     * Starts at 0.0 and is reset to 0.0 by clearTampCache.
     */
    var selectCarLen: Double = 0.0
    var selectImgType = 0
    var isSerach = false

    /**
     * Placeholder label for a picker with nothing chosen; clearTampCache leaves it unchanged.
     */
    val DEFAULE_SELECT_NAME = "请选择"
    var ccItems: Array<String> = arrayOf()
    var cplxItems: Array<String> = arrayOf()
    var clflItems: Array<String> = arrayOf()
    var axesItems: Array<String> = arrayOf()
    var mCarInfo = CarInfo()
    var mTrailerInfo = CarInfo()

    var trailer: MutableMap<String, String> = mutableMapOf<String, String>()
    /**
     * Kept as one instance and only cleared, so any reference to it held elsewhere also sees it
     * emptied.
     */
    val mList = arrayListOf<CarInfo>()

    /**
     * Separate from token and not reset by clearTampCache.
     */
    var tk = ""

    val TRAILER_MAIN_DEFAULT_NAME = "挂车证主页"
    val TRAILER_POSITIVE_DEFAULT_NAME = "挂车证副页正"
    val TRAILER_NEGATIVE_DEFAULT_NAME = "挂车证副页反"


    val CHAO_MAIN_DEFAULT_NAME = "超限临时号牌"
    val CHAO_POSITIVE_DEFAULT_NAME = "超限临时号牌背面"
    val CHAO_NEGATIVE_DEFAULT_NAME = "超限运输车辆通行证"


    /**
     * Each new trigger value calls Repository.updateCarinfo and switches to the LiveData it
     * returns, dropping the previous source. Like the other switchMaps, it only runs while the
     * result is observed.
     */
    val updateCarinfoLiveData: LiveData<Result<ResponseEntity<String>>> = Transformations.switchMap(updateCarinfo) {
        Repository.updateCarinfo(it)
    }

    val deleteCarinfoLiveData: LiveData<Result<ResponseEntity<String>>> = Transformations.switchMap(deleteCarinfo) {
        Repository.deleteCarinfo(it)
    }

    val carSearchLiveData: LiveData<Result<ResponseEntity<CarInfo>>> = Transformations.switchMap(carSearch) {
        Repository.carSearch(it)
    }

    val companyBusinessLiveData: LiveData<Result<CompanyBusinessResult>> = Transformations.switchMap(companyBusiness) {
        Repository.companyBusiness(it)
    }

    val addNewCarLiveData: LiveData<Result<ResponseEntity<String>>> = Transformations.switchMap(addNewCar) {
        Repository.addNewCar(it)
    }

    val upLoadRzImgLiveData: LiveData<Result<ResponseEntity<UpLoadImgResponse>>> = Transformations.switchMap(upLoadRzImg) {
        Repository.upLoadRzImg(it)
    }

    val getCarInfoLiveData: LiveData<Result<ResponseEntity<CarInfo>>> = Transformations.switchMap(getCarInfo) {
        Repository.getCarInfo(it)
    }

    val addCarLiveData: LiveData<Result<ResponseEntity<String>>> = Transformations.switchMap(addCar) {
        Repository.addCar(it)
    }

    val getMyCarsLiveData: LiveData<Result<ResponseEntity<List<CarInfo>>>> = Transformations.switchMap(getMyCars) {
        Repository.getMyCars(it)
    }


    fun addCar(requestEntity: RequestEntity) {
        addCar.value = requestEntity
    }

    fun addNewCar(requestEntity: RequestEntity) {
        addNewCar.value = requestEntity
    }

    fun carSearch(requestEntity: RequestEntity) {
        carSearch.value = requestEntity
    }

    /**
     * Resets only the UI fields. The result LiveData keep their last values, so a new observer
     * still receives the previous response.
     */
    fun clearTampCache() {
        hasGotToken = false
        selectCarLen = 0.0
        ccItems = arrayOf()
        cplxItems = arrayOf()
        clflItems = arrayOf()
        axesItems = arrayOf()
        mCarInfo = CarInfo()
        mTrailerInfo = CarInfo()

        selectImgType = 0
        isSerach = false
        trailer.clear()

        mList.clear()
    }

    fun deleteCarinfo(requestEntity: RequestEntity) {
        deleteCarinfo.value = requestEntity
    }


    /**
     * Stored in AppDataDao rather than this ViewModel, so clearTampCache does not reset it.
     */
    var carAgre: Boolean
        get() {
            return AppDataDao.carAgre
        }
        set(bln) {
            AppDataDao.carAgre = bln
        }


    fun getCarInfo(requestEntity: RequestEntity) {
        getCarInfo.value = requestEntity
    }

    fun getCompanyBusiness(requestEntity: RequestEntity) {
        companyBusiness.value = requestEntity
    }

    fun getMyCars(requestEntity: RequestEntity) {
        getMyCars.value = requestEntity
    }

    /**
     * Read from Repository on every access, never cached here.
     */
    val token: String get() = Repository.getToken()

    fun upLoadRzImg(requestEntity: RequestEntity) {
        upLoadRzImg.value = requestEntity
    }

    fun updateCarinfo(requestEntity: RequestEntity) {
        updateCarinfo.value = requestEntity
    }

    /** Callers read both token and getToken(). */
    @JvmName("tokenValue")
    fun getToken() = token
}
