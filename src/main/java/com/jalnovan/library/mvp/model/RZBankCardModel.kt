/*
 * Turns each JSON object into an application/json body and posts it with the token, either to
 * fetch driver info or to save bank-card info. Both calls return an Observable of the raw
 * ResponseBody with ioToMain applied, leaving parsing to the subscriber.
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

class RZBankCardModel {
    fun getUserInfo(jsonBody: JSONObject,token:String): Observable<ResponseBody> {
        // Only the lookup logs its request JSON, and the save sends its body without logging.
        Log.e("getUserInfo", "$jsonBody")
        val body = RequestBody.create(MediaType.parse("application/json"), jsonBody.toString())

        return RetrofitManager.getService().getDriverInfoById(token,body)
            .compose(SchedulerUtils.ioToMain())
    }
    fun saveDriverBandCardInfo(jsonBody: JSONObject,token:String): Observable<ResponseBody> {
        val body = RequestBody.create(MediaType.parse("application/json"), jsonBody.toString())

        return RetrofitManager.getService().saveDriverBandCardInfo(token,body)
            .compose(SchedulerUtils.ioToMain())
    }
}
