/*
 * Pairs a view that takes the user-info reply as a string with a presenter that sends a JSON body
 * and a token.
 */
package com.jalnovan.library.mvp.contract

import com.jalnovan.library.base.IBaseView

import org.json.JSONException
import org.json.JSONObject

interface MyInfoContract {

    interface View : IBaseView {
        @Throws(JSONException::class)
        fun getUserInfo(data:String)
    }

    interface Presenter {
        fun getUserInfo(jsonBody: JSONObject,token:String)
    }
}
