/*
 * Sends a login request built from a fixed two-entry string map, mobile and pwd, and returns the
 * raw response stream with ioToMain applied for the caller.
 */
package com.jalnovan.library.mvp.model

import android.util.Log

import com.jalnovan.library.utils.RetrofitManager
import com.jalnovan.library.utils.SchedulerUtils

import io.reactivex.Observable

import okhttp3.ResponseBody

import java.util.HashMap

class OrderModel {
    fun getRefresh(): Observable<ResponseBody> {
        Log.e("OrderModel", "OrderModel==")
        val  map = HashMap<String,String>()
        map.put("mobile","13900000000")
        map.put("pwd","YOUR_PASSWORD")

        return RetrofitManager.getService().login(map)
            .compose(SchedulerUtils.ioToMain())
    }
}
