/*
 * Follows the car contract shape and adds a delete-by-id call, with the presenter sending each
 * request as a JSON body plus a token and the view receiving each reply as a string.
 */
package com.jalnovan.library.mvp.contract

import com.jalnovan.library.base.IBaseView

import org.json.JSONException
import org.json.JSONObject

interface UpdateCarContract {

    interface View : IBaseView {
        fun getUserInfo(data:String)
        @Throws(JSONException::class)
        fun upLoadUserImg(url:String)
        @Throws(JSONException::class)
        fun saveDriverCarInfo(data:String)
        fun saveDriverInfo(data:String)
        /**
         * Deletion, like upload and car save, declares JSONException for Java callers.
         */
        @Throws(JSONException::class)
        fun delCarInfoById(data:String)
    }

    interface Presenter {
        fun getUserInfo(jsonBody: JSONObject,token:String)
        fun upLoadUserImg(jsonBody: JSONObject,token: String)
        fun saveDriverCarInfo(jsonBody: JSONObject,token: String)
        fun saveDriverInfo(jsonBody: JSONObject,token: String)
        fun delCarInfoById(jsonBody: JSONObject,token: String)
    }
}
