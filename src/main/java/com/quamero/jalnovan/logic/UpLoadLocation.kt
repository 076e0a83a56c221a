/*
 * Reports a waybill's state change together with the device's current position. upLoad asks
 * AmapLocationUtil for one location, builds a string map with the waybill id, the state code, that
 * state's label as remarks, the address, coordinates and device details, and hands it to doUpLoad.
 * doUpLoad posts it as a JSON body to AppNetWork.pointUpload under a bearer token on GlobalScope
 * with the IO dispatcher, and only logs the outcome, so callers get no result or error back.
 */
package com.quamero.jalnovan.logic

import android.content.Context
import com.amap.api.location.AMapLocation
import com.quamero.jalnovan.interface_.OnGetLocationListener
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.AmapLocationUtil
import com.quamero.jalnovan.utils.LogUtil
import com.quamero.jalnovan.utils.NetUtils
import com.quamero.jalnovan.utils.SystemUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UpLoadLocation(val context: Context) {

    /**
     * Gives each state code below its remarks label; a code outside 1 to 5 finds no entry and
     * sends an empty remarks string.
     */
    private val stateMap = mapOf(
        JD to "接单",
        PS to "配送",
        SD to "送达",
        XHZ to "卸货照",
        HDZ to "回单照"
    )

    private val defaultDispatcher by lazy { Dispatchers.IO }

    private val externalScope by lazy { GlobalScope }

    companion object {
        const val JD = 1
        const val PS = 2
        const val SD = 3
        const val XHZ = 4
        const val HDZ = 5
    }


    /**
     * The coroutine is not tied to any lifecycle, and the token is read when it runs rather than
     * when upLoad was called.
     */
    private fun doUpLoad(param: Map<String, String>) {
        externalScope.launch(defaultDispatcher) {
            val headers =
                mapOf("Authorization" to "bearer ${Repository.getToken()}")
            val body = NetUtils.createJsonBody(param)
            val result = AppNetWork.pointUpload(headers, body)
            LogUtil.d("doUpLoadLocation", "$result")
        }
    }

    fun upLoad(waybillId: String, state: Int) {
        AmapLocationUtil.getInstance(context).getLocation(object : OnGetLocationListener {
            override fun onReceiveLocation(location: AMapLocation) {
                val address = location.address
                val latitude = location.latitude
                val longitude = location.longitude
                stateMap[state].let {

                    val map = mutableMapOf(
                        "waybillId" to waybillId,
                        "state" to state.toString(),
                        "remarks" to (it?:""),
                        "address" to address,
                        "latitude" to latitude.toString(),
                        "longitude" to longitude.toString(),
                        "system" to "Android",
                        "systemVersion" to SystemUtil.getSystemVersion(),
                        "systemModel" to SystemUtil.getSystemModel()
                    )

                    //上传位置信息
                    doUpLoad(map)
                }

            }

            // A failed location fix is only logged, so nothing is uploaded for that waybill state.
            override fun onGetLocationFail(code: String, error: String) {
                LogUtil.d("onGetLocationFail", "code=$code,error=$error")
            }
        })
    }

}
