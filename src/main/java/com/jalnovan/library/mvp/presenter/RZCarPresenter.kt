/*
 * Sends driver, car, profile and image requests through a lazily built car model and passes each
 * JSON reply back to the attached view. Every public method follows the same order: check the view
 * is attached, show loading, subscribe to the model call, then dismiss loading on success or on
 * error. A reply whose "code" field is 401 is sent to tokenTimeOut. Any other reply is handed to
 * the view callback that matches the request. Parse failures and stream errors become showError
 * messages.
 */
package com.jalnovan.library.mvp.presenter

import com.jalnovan.library.base.BasePresenter
import com.jalnovan.library.mvp.contract.RZCarContract
import com.jalnovan.library.mvp.model.RZTCarModel
import org.json.JSONObject

class RZCarPresenter:BasePresenter<RZCarContract.View>(),RZCarContract.Presenter {

    /**
     * Built on the first request and then reused by all four calls, so the presenter holds only
     * one model.
     */
    private val myInfoModel: RZTCarModel by lazy { RZTCarModel() }

    /**
     * Loading is shown before the request starts. Both subscribe callbacks call dismissLoading
     * before anything else, so the indicator closes whether the reply is usable or not.
     */
    override fun saveDriverInfo(jsonBody: JSONObject, token: String) {
        checkViewAttached()
        mRootView?.showLoading()
        myInfoModel.saveDriverInfo(jsonBody,token)
            .subscribe({
                mRootView?.dismissLoading()
                try {
                    // The emitted value is read once as text. The view gets this raw text, not the
                    // parsed JSONObject.
                    val it = it.string()
                    val json = JSONObject(it)
                    // 401: token expired
                    if (json.getInt("code")== 401){
                        mRootView?.tokenTimeOut()
                    }else{
                        mRootView?.saveDriverInfo(it)
                    }
                }catch (e:Exception){
                    // When the exception has no message, toString on the null value passes the
                    // text "null" to the view.
                    mRootView?.showError(e.message.toString())
                }
            },{
                // Stream errors, such as a failed request, arrive here without a body to parse.
                mRootView?.dismissLoading()
                mRootView?.showError(it.message.toString())
            })
    }

    /**
     * Same flow as saveDriverInfo, except a non-401 reply goes to the view's saveDriverCarInfo.
     */
    override fun saveDriverCarInfo(jsonBody: JSONObject, token: String) {
        checkViewAttached()
        mRootView?.showLoading()
        myInfoModel.saveDriverCarInfo(jsonBody,token)
            .subscribe({
                mRootView?.dismissLoading()
                try {
                    val it = it.string()
                    val json = JSONObject(it)
                    if (json.getInt("code")== 401){
                        mRootView?.tokenTimeOut()
                    }else{
                        mRootView?.saveDriverCarInfo(it)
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
     * Same flow, with the reply delivered to getUserInfo on the view.
     */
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
     * Same flow for the image upload. The request body is passed to the model unchanged.
     */
    override fun upLoadUserImg(jsonBody: JSONObject, token: String) {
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
                        mRootView?.upLoadUserImg(it)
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
