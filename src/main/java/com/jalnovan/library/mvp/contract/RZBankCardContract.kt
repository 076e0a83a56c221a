/*
 * Pairs a view that receives the user-info reply and the bank-card save reply as strings with a
 * presenter that sends each request as a JSON body plus a token.
 */
package com.jalnovan.library.mvp.contract

import com.jalnovan.library.base.IBaseView

import org.json.JSONException
import org.json.JSONObject

interface RZBankCardContract {

    interface View : IBaseView {
        fun getUserInfo(data:String)
        @Throws(JSONException::class)
        fun saveDriverBandCardInfo(data:String)
    }

    interface Presenter {
        fun getUserInfo(jsonBody: JSONObject,token:String)
        fun saveDriverBandCardInfo(jsonBody: JSONObject,token:String)
    }
}
