/*
 * A presenter sends a JSON body and a token for user info, and the view receives the reply as a
 * string.
 */
package com.jalnovan.library.mvp.contract

import com.jalnovan.library.base.IBaseView

import org.json.JSONObject

interface WalletContract {

    interface View : IBaseView {
        fun getUserInfo(data:String)
    }

    interface Presenter {
        fun getUserInfo(jsonBody: JSONObject,token:String)
    }
}
