/*
 * Requests the application list through the model and passes the result to the attached view. The
 * loading indicator is shown before the call and dismissed on both the success and the error path.
 * On success the response body is parsed as JSON: a "code" of 401 goes to tokenTimeOut, and any
 * other code passes the raw body text to the view.
 */
package com.jalnovan.library.mvp.presenter

import com.jalnovan.library.base.BasePresenter
import com.jalnovan.library.mvp.contract.YTXContract
import com.jalnovan.library.mvp.model.YTXModel
import io.reactivex.functions.Consumer
import org.json.JSONObject

class YTXPresenter : BasePresenter<YTXContract.View>(), YTXContract.Presenter {
    private val myInfoModel: YTXModel by lazy { YTXModel() }

    override fun getApplicationList(jsonBody: JSONObject, token: String) {
        checkViewAttached()
        mRootView?.showLoading()
        myInfoModel.getApplicationList(jsonBody ,token)
            .subscribe(Consumer {
                mRootView?.dismissLoading()
                try {
                    // The body is read into a string only once, so the same text can be parsed
                    // here and then handed unchanged to the view.
                    val resultStr = it.string()
                    val response = JSONObject(resultStr)
                    // A body that is not JSON, or has no integer "code", throws here and is
                    // reported through showError.
                    if(response.getInt("code") == 401) {
                        mRootView?.tokenTimeOut()
                    }else{
                        mRootView?.getApplicationList(resultStr)
                    }
                }catch (e: Exception){
                    mRootView?.showError(e.message.toString())
                }
            }, Consumer {
                mRootView?.dismissLoading()
                mRootView?.showError(it.message.toString())
            })
    }
}
