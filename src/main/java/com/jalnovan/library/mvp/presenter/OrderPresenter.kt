/*
 * Fetches order data for an OrderContract view through OrderModel, turning each response into a
 * string before a filter drops 401 replies and tells the view the token timed out. Strings that
 * pass go to onRefresh; errors, including JSON parse errors thrown inside the filter, reach the
 * error consumer and showError. getLoadMore does nothing.
 */
package com.jalnovan.library.mvp.presenter

import android.util.Log

import com.jalnovan.library.base.BasePresenter
import com.jalnovan.library.mvp.contract.OrderContract
import com.jalnovan.library.mvp.model.OrderModel

import io.reactivex.functions.Consumer

import org.json.JSONObject

class OrderPresenter : OrderContract.Presenter, BasePresenter<OrderContract.View>() {

    private val orderModel by lazy {
        OrderModel()
    }

    override fun getRefresh() {
        mRootView?.showLoading()
        orderModel.getRefresh()
                // the body can be read only once, so read it before filtering
                .map { it.string() }
                .filter {
                    val string = it
                    Log.e("filter","filter=="+string)
                    if(JSONObject(string).getInt("code") == 401){
                        mRootView?.tokenTimeOut()
                        // A filtered-out item never reaches the success consumer, so loading must
                        // be hidden here or it would stay visible.
                        mRootView?.dismissLoading()
                        false
                    }else true
                }
                .subscribe(Consumer {
                    mRootView?.dismissLoading()
                    mRootView?.onRefresh(it)
                },Consumer {
                    mRootView?.dismissLoading()
                    mRootView?.showError(it.message.toString())
                })
    }

    override fun getLoadMore() {

    }
}
