/*
 * Sends driver and car requests for an update-car screen through UpdateCarModel and reports each
 * reply to the attached view. Each of the five presenter methods takes the same path: it calls
 * checkViewAttached, shows loading, subscribes to the matching model call, hides loading once a
 * reply or error arrives, then passes the raw reply text to the view callback of the same name. A
 * reply whose "code" field is 401 goes only to tokenTimeOut, and unparsable replies or stream
 * errors go to showError. The lazily built model is the only state the methods share.
 */
package com.jalnovan.library.mvp.presenter

import com.jalnovan.library.base.BasePresenter
import com.jalnovan.library.mvp.contract.UpdateCarContract
import com.jalnovan.library.mvp.model.UpdateCarModel

import io.reactivex.functions.Consumer

import org.json.JSONObject

class UpdateCarPresenter : BasePresenter<UpdateCarContract.View>(), UpdateCarContract.Presenter {

    /**
     * Built on the first request and then reused by every later request from this presenter.
     */
    private val myInfoModel: UpdateCarModel by lazy {
        UpdateCarModel()
    }

    /**
     * The body and token go to the model unchanged; for example a reply of {"code":200,...}
     * reaches the view's saveDriverInfo as the whole unparsed string, while {"code":401} triggers
     * only tokenTimeOut.
     */
    override fun saveDriverInfo(jsonBody: JSONObject,token:String) {
        checkViewAttached()
        mRootView?.showLoading()
        myInfoModel.saveDriverInfo(jsonBody, token)
            .subscribe(Consumer {
                // Loading is dismissed before parsing so the indicator closes on every outcome,
                // including a failure inside the try block.
                mRootView?.dismissLoading()
                try {
                    // The body is read as text once; the same string is parsed for the code and
                    // also passed on to the view.
                    val res = it.string()
                    // code 401: the session token has expired
                    if (JSONObject(res).getInt("code") == 401) {
                        mRootView?.tokenTimeOut()
                    } else {
                        mRootView?.saveDriverInfo(res)
                    }
                } catch (e: Exception) {
                    // JSONObject and getInt throw if the reply is not a JSON object or has no
                    // integer "code", so such replies land here; a null exception message is shown
                    // as the text "null".
                    mRootView?.showError(e.message.toString())
                }
            }, Consumer
            {
                // Stream errors, such as a failed request, never reach parsing and only produce
                // showError.
                mRootView?.dismissLoading()
                mRootView?.showError(it.message.toString())
            })
    }

    /**
     * Calls the model's deleteDriverCarInfo, so this is the one method whose model call name
     * differs from its view callback.
     */
    override fun delCarInfoById(jsonBody: JSONObject,token: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // Replies other than 401 go to the view's delCarInfoById callback.
        myInfoModel.deleteDriverCarInfo(jsonBody, token)
            .subscribe(Consumer {
                mRootView?.dismissLoading()
                try {
                    val res = it.string()
                    // code 401: the session token has expired
                    if (JSONObject(res).getInt("code") == 401) {
                        mRootView?.tokenTimeOut()
                    } else {
                        mRootView?.delCarInfoById(res)
                    }
                } catch (e: Exception) {
                    mRootView?.showError(e.message.toString())
                }
            }, Consumer
            {
                mRootView?.dismissLoading()
                mRootView?.showError(it.message.toString())
            })
    }

    override fun saveDriverCarInfo(jsonBody: JSONObject,token: String) {
        checkViewAttached()
        mRootView?.showLoading()
        myInfoModel.saveDriverCarInfo(jsonBody, token)
            .subscribe(Consumer {
                mRootView?.dismissLoading()
                try {
                    val res = it.string()
                    // code 401: the session token has expired
                    if (JSONObject(res).getInt("code") == 401) {
                        mRootView?.tokenTimeOut()
                    } else {
                        mRootView?.saveDriverCarInfo(res)
                    }
                } catch (e: Exception) {
                    mRootView?.showError(e.message.toString())
                }
            }, Consumer
            {
                mRootView?.dismissLoading()
                mRootView?.showError(it.message.toString())
            })
    }

    override fun getUserInfo(jsonBody: JSONObject,token:String) {
        checkViewAttached()
        mRootView?.showLoading()
        myInfoModel.getUserInfo(jsonBody, token)
            .subscribe(Consumer {
                mRootView?.dismissLoading()
                try {
                    val res = it.string()
                    // code 401: the session token has expired
                    if (JSONObject(res).getInt("code") == 401) {
                        mRootView?.tokenTimeOut()
                    } else {
                        mRootView?.getUserInfo(res)
                    }
                } catch (e: Exception) {
                    mRootView?.showError(e.message.toString())
                }

            }, Consumer
            {
                mRootView?.dismissLoading()
                mRootView?.showError(it.message.toString())
            })
    }

    override fun upLoadUserImg(jsonBody: JSONObject,token:String) {
        checkViewAttached()
        mRootView?.showLoading()
        myInfoModel.upLoadUserImg(jsonBody, token)
            .subscribe(Consumer {
                mRootView?.dismissLoading()
                try {
                    val res = it.string()
                    // code 401: the session token has expired
                    if (JSONObject(res).getInt("code") == 401) {
                        mRootView?.tokenTimeOut()
                    } else {
                        mRootView?.upLoadUserImg(res)
                    }
                } catch (e: Exception) {
                    mRootView?.showError(e.message.toString())
                }
            }, Consumer
            {
                mRootView?.dismissLoading()
                mRootView?.showError(it.message.toString())
            })
    }

}
