/*
 * Offers four driver and car requests, each of which serialises a JSON object into an
 * application/json body and passes it with the token to a matching service call. Each returns the
 * raw ResponseBody stream after ioToMain, so parsing and error handling are left to whoever
 * subscribes.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.jalnovan.library.mvp.model

import android.util.Log

import com.jalnovan.library.utils.RetrofitManager
import com.jalnovan.library.utils.SchedulerUtils

import io.reactivex.Observable

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

class RZTCarModel {
    fun getUserInfo(jsonBody: JSONObject,token:String): Observable<ResponseBody> {
        // Only this lookup logs its request JSON before sending.
        Log.e("getUserInfo", "$jsonBody")
        val body = RequestBody.create(MediaType.parse("application/json"), jsonBody.toString())

        return RetrofitManager.getService().getDriverInfoById(token,body)
            .compose(SchedulerUtils.ioToMain())
    }
    /**
     * The image upload is also sent as JSON, so whatever is uploaded must already be inside
     * jsonBody, and no multipart part is built.
     */
    fun upLoadUserImg(jsonBody: JSONObject,token: String): Observable<ResponseBody> {
        val body = RequestBody.create(MediaType.parse("application/json"), jsonBody.toString())

        return RetrofitManager.getService().uploadImg(token,body)
            .compose(SchedulerUtils.ioToMain())
    }
    fun saveDriverCarInfo(jsonBody: JSONObject,token: String): Observable<ResponseBody> {
        val body = RequestBody.create(MediaType.parse("application/json"), jsonBody.toString())

        return RetrofitManager.getService().saveDriverCarInfo(token,body)
            .compose(SchedulerUtils.ioToMain())
    }
    fun saveDriverInfo(jsonBody: JSONObject,token: String): Observable<ResponseBody> {
        val body = RequestBody.create(MediaType.parse("application/json"), jsonBody.toString())

        return RetrofitManager.getService().saveDriverInfo(token,body)
            .compose(SchedulerUtils.ioToMain())
    }
}
