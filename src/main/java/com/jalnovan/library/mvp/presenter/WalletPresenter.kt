/*
 * Fetches user information through WalletModel for the wallet view: after loading is hidden, a
 * reply with code 401 calls tokenTimeOut, any other reply goes as raw text to the view's
 * getUserInfo, and parse failures or stream errors call showError.
 */
package com.jalnovan.library.mvp.presenter

import com.jalnovan.library.base.BasePresenter
import com.jalnovan.library.mvp.contract.WalletContract
import com.jalnovan.library.mvp.model.WalletModel

import io.reactivex.functions.Consumer

import org.json.JSONObject

class WalletPresenter : BasePresenter<WalletContract.View>(), WalletContract.Presenter {

    /**
     * Created on the first getUserInfo call and reused afterwards.
     */
    private val myInfoModel: WalletModel by lazy {
        WalletModel()
    }

    override fun getUserInfo(jsonBody: JSONObject, token: String) {
        checkViewAttached()
        mRootView?.showLoading()
        myInfoModel.getUserInfo(jsonBody, token)
            .subscribe(Consumer { t ->
                mRootView?.dismissLoading()
                try {
                    val res = t.string()
                    // code 401: the session token has expired
                    if (JSONObject(res).getInt("code") == 401) {
                        mRootView?.tokenTimeOut()
                    } else {
                        mRootView?.getUserInfo(res)
                    }
                } catch (e: Exception) {
                    // A null exception message is shown as the text "null".
                    mRootView?.showError(e.message.toString())
                }
            }, Consumer {
                mRootView?.dismissLoading()
                mRootView?.showError(it.message.toString())
            })
    }

}
