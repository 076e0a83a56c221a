/*
 * Pairs a view that gets string replies for user info, image upload and driver save with a
 * presenter that sends JSON bodies plus a token.
 */
package com.jalnovan.library.mvp.contract

import com.jalnovan.library.base.IBaseView

import org.json.JSONException
import org.json.JSONObject

interface RZTextContract {

    interface View : IBaseView {
        fun getUserInfo(data:String)
        @Throws(JSONException::class)
        fun upLoadUserImg(url:String,imgType:Int)
        @Throws(JSONException::class)
        fun saveDriverInfo(data:String)
    }

    interface Presenter {
        fun getUserInfo(jsonBody: JSONObject,token:String)
        /**
         * Both sides of the upload carry an Int image type alongside the request and the returned
         * URL.
         */
        fun upLoadUserImg(jsonBody: JSONObject,token: String,imgType:Int)
        fun saveDriverInfo(jsonBody: JSONObject,token: String)
    }
}
