/*
 * Pairs a view that receives string replies for user info, image upload, car save and driver save
 * with a presenter that sends each request as a JSON body plus a token.
 */
package com.jalnovan.library.mvp.contract

import com.jalnovan.library.base.IBaseView

import org.json.JSONException
import org.json.JSONObject

interface RZCarContract {

    interface View : IBaseView {
        fun getUserInfo(data:String)
        /**
         * Only the upload and car-save callbacks declare JSONException, so Java callers must catch
         * it for those two.
         */
        @Throws(JSONException::class)
        fun upLoadUserImg(url:String)
        @Throws(JSONException::class)
        fun saveDriverCarInfo(data:String)
        fun saveDriverInfo(data:String)
    }

    interface Presenter {
        fun getUserInfo(jsonBody: JSONObject,token:String)
        fun upLoadUserImg(jsonBody: JSONObject,token: String)
        fun saveDriverCarInfo(jsonBody: JSONObject,token: String)
        fun saveDriverInfo(jsonBody: JSONObject,token: String)
    }
}
