/*
 * Runs text-form driver requests through a lazily built text model and routes each JSON reply to
 * the view. Each call shows loading, subscribes, and dismisses loading on success or error. A
 * reply with "code" 401 goes to tokenTimeOut, and any other reply goes to the matching view
 * callback. Parse failures and stream errors become showError messages. For image uploads, the
 * caller's type number is carried through to the view.
 */
package com.jalnovan.library.mvp.presenter

import com.jalnovan.library.base.BasePresenter
import com.jalnovan.library.mvp.contract.RZTextContract
import com.jalnovan.library.mvp.model.RZTextModel
import org.json.JSONObject

/**
 * RZTextPresenter
 */

class RZTextPresenter:BasePresenter<RZTextContract.View>(),RZTextContract.Presenter {

    /**
     * Created on first use and shared by every request from this presenter.
     */
    private val myInfoModel: RZTextModel by lazy { RZTextModel() }

    override fun saveDriverInfo(jsonBody: JSONObject, token: String) {
        checkViewAttached()
        mRootView?.showLoading()
        myInfoModel.saveDriverInfo(jsonBody,token)
            .subscribe({
                mRootView?.dismissLoading()
                try {
                    // Read once as text. A missing or non-integer "code" makes getInt throw, and
                    // the catch then reports the error.
                    val it = it.string()
                    val json = JSONObject(it)
                    // 401: token expired
                    if (json.getInt("code")== 401){
                        mRootView?.tokenTimeOut()
                    }else{
                        mRootView?.saveDriverInfo(it)
                    }
                }catch (e:Exception){
                    mRootView?.showError(e.message.toString())
                }
            },{
                mRootView?.dismissLoading()
                // When the error has no message, the view receives the text "null".
                mRootView?.showError(it.message.toString())
            })
    }

    override fun getUserInfo(jsonBody: JSONObject, token: String) {
        checkViewAttached()
        mRootView?.showLoading()
        myInfoModel.getUserInfo(jsonBody,token)
            .subscribe({
                mRootView?.dismissLoading()
                try {
                    val it = it.string()
                    val json = JSONObject(it)
                    if (json.getInt("code")== 401){
                        mRootView?.tokenTimeOut()
                    }else{
                        mRootView?.getUserInfo(it)
                    }
                }catch (e:Exception){
                    mRootView?.showError(e.message.toString())
                }
            },{
                mRootView?.dismissLoading()
                mRootView?.showError(it.message.toString())
            })
    }

    /**
     * type never reaches the model. It is only handed back with the result, so upLoadUserImg(body,
     * token, 2) ends in the view's upLoadUserImg(text, 2).
     */
    override fun upLoadUserImg(jsonBody: JSONObject, token: String,type:Int) {
        checkViewAttached()
        mRootView?.showLoading()
        myInfoModel.upLoadUserImg(jsonBody,token)
            .subscribe({
                mRootView?.dismissLoading()
                try {
                    val it = it.string()
                    val json = JSONObject(it)
                    if (json.getInt("code")== 401){
                        mRootView?.tokenTimeOut()
                    }else{
                        mRootView?.upLoadUserImg(it,type)
                    }
                }catch (e:Exception){
                    mRootView?.showError(e.message.toString())
                }
            },{
                mRootView?.dismissLoading()
                mRootView?.showError(it.message.toString())
            })
    }

}
