/*
 * Pairs a presenter that requests getUnApplicationList with a JSON body and a token with a view
 * that takes the reply string and may throw JSONException.
 */
package com.jalnovan.library.mvp.contract

import com.jalnovan.library.base.IBaseView

import org.json.JSONException
import org.json.JSONObject

interface WTXContract {

    interface View : IBaseView {
        @Throws(JSONException::class)
        fun getUnApplicationList(data:String)
    }

    interface Presenter {
        fun getUnApplicationList(jsonBody: JSONObject,token:String)
    }
}
