/*
 * Requests a list through WTXModel and passes the raw reply text to the view's
 * getUnApplicationList; a reply with code 401 calls tokenTimeOut instead, and parse failures or
 * stream errors call showError.
 */
package com.jalnovan.library.mvp.presenter

import com.jalnovan.library.base.BasePresenter
import com.jalnovan.library.mvp.contract.WTXContract
import com.jalnovan.library.mvp.model.WTXModel

import io.reactivex.functions.Consumer

import org.json.JSONObject

class WTXPresenter : BasePresenter<WTXContract.View>(), WTXContract.Presenter {

    private val myInfoModel: WTXModel by lazy {
        WTXModel()
    }

    override fun getUnApplicationList(jsonBody: JSONObject,token: String) {
        checkViewAttached()
        mRootView?.showLoading()
        myInfoModel.getUnApplicationList(jsonBody, token)
            .subscribe(Consumer {
                // Hiding loading first means the indicator closes whether the parsing below
                // succeeds or throws.
                mRootView?.dismissLoading()
                try {
                    val res = it.string()
                    // code 401: the session token has expired
                    if (JSONObject(res).getInt("code") == 401) {
                        mRootView?.tokenTimeOut()
                    } else {
                        mRootView?.getUnApplicationList(res)
                    }
                } catch (e: Exception) {
                    // Reached when the reply is not a JSON object or lacks an integer "code"
                    // field.
                    mRootView?.showError(e.message.toString())
                }
            }, Consumer
            {
                mRootView?.dismissLoading()
                mRootView?.showError(it.message.toString())
            })
    }

}
