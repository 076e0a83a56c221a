/*
 * Starts and stops a location service for a driver. start hands the driver id to getDriverCode,
 * which fetches a driver code over the network on the IO dispatcher in GlobalScope. It then passes
 * that code and the activity to Api.startLocationService. stop calls Api.stopLocationService
 * directly, and the two share no state but the activity.
 */
package com.quamero.jalnovan.utils

import androidx.appcompat.app.AppCompatActivity
import com.express.mdp.Api
import com.express.mdp.Callback
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * ALCT定位服务帮助类
 */
class AlctHelper(private val mainActivity: AppCompatActivity) {

    /**
     * 内置调度器
     */
    private val defaultDispatcher: CoroutineDispatcher by lazy { Dispatchers.IO }

    /**
     * 内置协程作用域
     */
    private val externalScope: CoroutineScope by lazy { GlobalScope }

    private fun getDriverCode(driverid: Long) {
        // The token is read from Repository when the request is built, so it must be set before
        // start is called.
        val headers = mapOf("Authorization" to ("bearer " + Repository.getToken()))
        val params = mapOf("driverId" to driverid.toString())
        try {
            // launch returns at once, so start does not wait for the request or for the service to
            // begin.
            externalScope.launch(defaultDispatcher) {
                val responseEntity: ResponseEntity<String>? =
                    AppNetWork.getDriverCode(headers, params)
                responseEntity?.apply {
                    // Only a code of 0 with non-null data starts the service; a null response or
                    // any other code does nothing.
                    if (code == 0 && data != null) {
                        data?.let {
                            val start = Api.startLocationService(mainActivity, it, object : Callback {
                                override fun onResult(s: String) {
                                    LogUtil.e("AlctHelper", "AlctHelper startLocationService=$s")
                                }
                            })
                            // The value returned by Api.startLocationService is only logged.
                            LogUtil.e("AlctHelper", "AlctHelper start=$start")
                        }
                    }
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each call launches a new request, with nothing guarding against repeated calls.
     */
    fun start(driverid: Long) {
        getDriverCode(driverid)
    }

    fun stop() {
        try {
            // Any exception thrown here is printed and otherwise ignored.
            Api.stopLocationService()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
