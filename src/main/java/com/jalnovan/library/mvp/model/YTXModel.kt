/*
 * Wraps a JSON object as an application/json request body and sends it with the token to the
 * shared Retrofit service, returning the raw response body composed with
 * SchedulerUtils.ioToMain().
 */
@file:Suppress("DEPRECATION_ERROR")
package com.jalnovan.library.mvp.model

import com.jalnovan.library.utils.RetrofitManager
import com.jalnovan.library.utils.SchedulerUtils

import io.reactivex.Observable

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

class YTXModel {

    fun getApplicationList(jsonBody:JSONObject,token:String): Observable<ResponseBody> {
        val body = RequestBody.create(MediaType.parse("application/json"),jsonBody.toString())
        return RetrofitManager.getService().getApplicationList(token,body)
                .compose(SchedulerUtils.ioToMain())
    }

}
