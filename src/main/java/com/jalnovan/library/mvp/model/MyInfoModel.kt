/*
 * Wraps a JSON object in an application/json request body and posts it with the token to
 * getDriverInfoById, returning the raw ResponseBody Observable with ioToMain applied.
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

class MyInfoModel {
    fun getUserInfo(jsonBody: JSONObject,token:String): Observable<ResponseBody> {
        // Logs the outgoing JSON at error level before the body is built.
        Log.e("getUserInfo", "$jsonBody")
        val body = RequestBody.create(MediaType.parse("application/json"), jsonBody.toString())

        return RetrofitManager.getService().getDriverInfoById(token,body)
            .compose(SchedulerUtils.ioToMain())
    }
}
