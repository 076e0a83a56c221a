/*
 * Keeps suggestion-screen state (colours, a selected index, paging counters with a list, and an
 * imgUrl string) beside five request triggers. Once observed, switchMap turns each trigger value
 * into the matching Repository call.
 */
package com.quamero.jalnovan.ui.sugg

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.quamero.jalnovan.entity.SuggEntity
import com.quamero.jalnovan.entity.UDriver
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.model.SuggRecord
import com.quamero.jalnovan.logic.model.UpLoadImgResponse

class SuggViewModel : ViewModel() {

    //    选中与未选中的字体颜色
    var selectColor: Int = 0
    /**
     * Both colour pairs stay 0 until a caller assigns them; nothing in this class reads them.
     */
    var unSelectColor: Int = 0

    //    选中与未选中的背景
    var selectBg: Int = 0
    var unSelectBg: Int = 0

    var index: Int = 0

    val token: String
        get() = Repository.getToken()

    /**
     * Fetched from Repository on each access; its JVM getter is named getUser, hence the userGet
     * name on the explicit getUser below.
     */
    val user: UDriver
        get() = Repository.getUserInfo()

    //    更新意见
    private val suggUpdate = MutableLiveData<RequestEntity>()
    val suggUpdateLiveData: LiveData<Result<ResponseEntity<String>>> =
        Transformations.switchMap(suggUpdate) { Repository.suggUpdate(it) }

    fun suggUpdate(requestEntity: RequestEntity) {
        suggUpdate.value = requestEntity
    }

    //    添加意见
    private val addSugg = MutableLiveData<RequestEntity>()
    val addSuggLiveData: LiveData<Result<ResponseEntity<String>>> =
        Transformations.switchMap(addSugg) { Repository.suggAdd(it) }

    fun addSugg(requestEntity: RequestEntity) {
        addSugg.value = requestEntity
    }

    //   上传意见图片
    private val upLoadSuggImg = MutableLiveData<RequestEntity>()
    val upLoadSuggImgLiveData: LiveData<Result<ResponseEntity<UpLoadImgResponse>>> =
        Transformations.switchMap(upLoadSuggImg) { Repository.upLoadSuggImg(it) }
    /**
     * Starts empty and is never written in this class, so only callers change it.
     */
    var imgUrl = ""

    fun upLoadSuggImg(requestEntity: RequestEntity) {
        upLoadSuggImg.value = requestEntity
    }

    //    刷新数据
    private val refreshData = MutableLiveData<RequestEntity>()
    /**
     * Calls the same suggList as loadMoreLiveData, but a refresh replaces only this source,
     * leaving a pending load-more result untouched.
     */
    val refreshLiveData: LiveData<Result<ResponseEntity<SuggRecord>>> =
        Transformations.switchMap(refreshData) { Repository.suggList(it) }

    fun refreshData(requestEntity: RequestEntity) {
        refreshData.value = requestEntity
    }

    //    加载更多数据
    private val loadMoreData = MutableLiveData<RequestEntity>()
    val loadMoreLiveData: LiveData<Result<ResponseEntity<SuggRecord>>> =
        Transformations.switchMap(loadMoreData) { Repository.suggList(it) }

    fun loadMoreData(requestEntity: RequestEntity) {
        loadMoreData.value = requestEntity
    }

    /**
     * Fixed at 15 per page; pageCurrent starts at 1, and nothing here advances it or fills mList,
     * so paging state moves only through callers.
     */
    val pageSize = 15
    var pageCurrent = 1
    var mList: ArrayList<SuggEntity> = arrayListOf()

    /* Java-style accessors used by the callers (property getters keep their JVM names). */
    @JvmName("userGet") fun getUser() = user
}
