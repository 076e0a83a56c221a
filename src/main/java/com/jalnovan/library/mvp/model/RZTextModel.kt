/*
 * Builds application/json bodies from JSON objects and posts them with the token for a driver-info
 * lookup, an image upload and a driver save. Each returns the raw ResponseBody Observable after
 * ioToMain, leaving parsing to the subscriber.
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

class RZTextModel {
    fun getUserInfo(jsonBody: JSONObject,token:String): Observable<ResponseBody> {
        // The lookup is the only call here that logs its request JSON.
        Log.e("getUserInfo", "$jsonBody")
        val body = RequestBody.create(MediaType.parse("application/json"), jsonBody.toString())

        return RetrofitManager.getService().getDriverInfoById(token,body)
            .compose(SchedulerUtils.ioToMain())
    }
    /**
     * Takes no image type, so only jsonBody and the token reach uploadImg.
     */
    fun upLoadUserImg(jsonBody: JSONObject,token: String): Observable<ResponseBody> {
        val body = RequestBody.create(MediaType.parse("application/json"), jsonBody.toString())

        return RetrofitManager.getService().uploadImg(token,body)
            .compose(SchedulerUtils.ioToMain())
    }
    fun saveDriverInfo(jsonBody: JSONObject,token: String): Observable<ResponseBody> {
        val body = RequestBody.create(MediaType.parse("application/json"), jsonBody.toString())

        return RetrofitManager.getService().saveDriverInfo(token,body)
            .compose(SchedulerUtils.ioToMain())
    }

}
