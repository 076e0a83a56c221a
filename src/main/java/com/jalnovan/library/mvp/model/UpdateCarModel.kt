/*
 * Serialises JSON objects into application/json bodies and posts them with the token for five
 * requests: driver lookup, image upload, car save, driver save and car deletion. Each returns the
 * raw ResponseBody Observable after ioToMain, leaving parsing and error handling to the
 * subscriber.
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

class UpdateCarModel {
    fun getUserInfo(jsonBody: JSONObject,token:String): Observable<ResponseBody> {
        // Only the lookup logs its request JSON.
        Log.e("getUserInfo", "$jsonBody")
        val body = RequestBody.create(MediaType.parse("application/json"), jsonBody.toString())

        return RetrofitManager.getService().getDriverInfoById(token,body)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * The upload is sent as JSON rather than multipart, so the image content or a reference to it
     * must sit inside jsonBody.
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

    /**
     * Deletion posts through deleteDriverCarInfo, and the fields that identify the car come
     * entirely from jsonBody.
     */
    fun deleteDriverCarInfo(jsonBody: JSONObject,token: String): Observable<ResponseBody> {
        val body = RequestBody.create(MediaType.parse("application/json"), jsonBody.toString())

        return RetrofitManager.getService().deleteDriverCarInfo(token,body)
            .compose(SchedulerUtils.ioToMain())
    }

}
