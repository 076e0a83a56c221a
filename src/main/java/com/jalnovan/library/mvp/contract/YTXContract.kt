/*
 * Pairs a presenter that requests getApplicationList with a JSON body and a token with a view that
 * takes the reply string and may throw JSONException.
 */
package com.jalnovan.library.mvp.contract

import com.jalnovan.library.base.IBaseView

import org.json.JSONException
import org.json.JSONObject

interface YTXContract {

    interface View : IBaseView {
        @Throws(JSONException::class)
        fun getApplicationList(data:String)
    }

    interface Presenter {
        fun getApplicationList(jsonBody: JSONObject,token:String)
    }
}
