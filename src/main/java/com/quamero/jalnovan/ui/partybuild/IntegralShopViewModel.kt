/*
 * Backs an integral gift shop screen. Each public function stores a RequestEntity in a private
 * MutableLiveData, and the matching switchMap LiveData then starts the Repository call and drops
 * its previous source. Refresh and load-more both call Repository.scoregift but use separate
 * triggers, so their observers receive separate results.
 */
package com.quamero.jalnovan.ui.partybuild

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.IntegralGiftEntity
import com.quamero.jalnovan.logic.model.RequestEntity

class IntegralShopViewModel : ViewModel(){
    private val refreshData = MutableLiveData<RequestEntity>()   //下拉刷新要走仓库
    private val loadMoreData = MutableLiveData<RequestEntity>()  //上拉加载要走仓库
    private val scoreaccount = MutableLiveData<RequestEntity>()  //用户积分账户数据
    private val scoreorder = MutableLiveData<RequestEntity>()    //兑换商品走的接口
    val mList = ArrayList<IntegralGiftEntity>()    //接收上拉加载或下拉刷新的数据
    val pageSize = 20                         //每页条数
    /**
     * This class never advances the page number or fills mList; the caller keeps them in sync with
     * results.
     */
    var pageCurrent = 1                      //当前页数

    val refreshLiveData = Transformations.switchMap(refreshData) { Repository.scoregift(it)  }  //下拉刷新
    val scoreorderLiveData = Transformations.switchMap(scoreorder) { Repository.scoreorder(it)  }  //兑换积分商品

    val loadMoreLiveData = Transformations.switchMap(loadMoreData){ Repository.scoregift(it)  }    //上拉加载
    val scoreaccountLiveData = Transformations.switchMap(scoreaccount){ Repository.scoreaccount(it)  }    //用户积分账户信息

    /**
     * LiveData setValue must run on the main thread, or it throws.
     */
    fun loadMoreData(requestEntity: RequestEntity){loadMoreData.value = requestEntity}
    fun refreshData(requestEntity: RequestEntity){refreshData.value = requestEntity}
    fun scoreaccount(requestEntity: RequestEntity){scoreaccount.value = requestEntity}
    fun scoreorder(requestEntity: RequestEntity){scoreorder.value = requestEntity}

    /**
     * Throws NullPointerException when the repository returns no token.
     */
    fun getToken() = Repository.getToken()!!
}
