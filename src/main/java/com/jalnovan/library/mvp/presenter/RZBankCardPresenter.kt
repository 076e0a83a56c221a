/*
 * Drives a bank-card screen through RZBankCardModel, where saving driver card info and fetching
 * user info follow the same pattern. Each shows loading, subscribes to the model's response and
 * hides loading on success or error. A 401 code goes to tokenTimeOut, other bodies go as strings
 * to the matching view method, and exceptions go to showError.
 */
package com.jalnovan.library.mvp.presenter

import com.jalnovan.library.base.BasePresenter
import com.jalnovan.library.mvp.contract.RZBankCardContract
import com.jalnovan.library.mvp.model.RZBankCardModel

import io.reactivex.functions.Consumer

import org.json.JSONObject

class RZBankCardPresenter :BasePresenter<RZBankCardContract.View>(),RZBankCardContract.Presenter {

    /**
     * Created on first use; both requests share this one RZBankCardModel instance.
     */
    private val myInfoModel by lazy {
        RZBankCardModel()
    }

    override fun saveDriverBandCardInfo(jsonBody:JSONObject, token:String) {
        checkViewAttached()
        mRootView?.showLoading()
        myInfoModel.saveDriverBandCardInfo(jsonBody,token)
                .subscribe(Consumer {
                    mRootView?.dismissLoading()
                    try {
                        // string() consumes the body, so it is read once into a local that serves
                        // both the code check and the view.
                        val string = it.string()
                        if(JSONObject(string).getInt("code") == 401){
                            mRootView?.tokenTimeOut()
                        }else{
                            mRootView?.saveDriverBandCardInfo(string)
                        }
                    }catch (e:Exception){
                        mRootView?.showError(e.message.toString())
                    }
                },Consumer {
                    mRootView?.dismissLoading()
                    mRootView?.showError(it.message.toString())
                })
    }

    override fun getUserInfo(jsonBody:JSONObject,token:String) {
        checkViewAttached()
        mRootView?.showLoading()
        myInfoModel.getUserInfo(jsonBody,token)
                .subscribe(Consumer {
                    mRootView?.dismissLoading()
                    try {
                        // If the body lacks an integer code field, getInt throws and the catch
                        // below reports it through showError.
                        val string = it.string()
                        if(JSONObject(string).getInt("code") == 401){
                            mRootView?.tokenTimeOut()
                        }else{
                            mRootView?.getUserInfo(string)
                        }
                    }catch (e:Exception){
                        mRootView?.showError(e.message.toString())
                    }
                },Consumer {
                    mRootView?.dismissLoading()
                    mRootView?.showError(it.message.toString())
                })
    }

}
