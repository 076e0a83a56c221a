/*
 * Wraps the LocationOpenApi SDK so that waybill location reporting can be started, paused,
 * restarted, stopped and re-sent. Each public entry point first calls auth; only on auth success
 * does it go on to the matching start, pause, restart or stop call, and every SDK result, good or
 * bad, is posted to the backend through submitOpenApiInfo. Between calls, the waybills being
 * tracked live in Repository.shippingNoteInfo as a JSON string with vehicleNumber, driverName,
 * wlhyAccount, shipInfo and sometimes remarks. send() reads that string back on a timer. After a
 * successful start, restart or send, AlarmHelper is rescheduled using the largest interval among
 * the tracked waybills. Cons.LOCATION_OPENAPI_INVOKE and Cons.LOCATION_SEND_TIME are shared flags
 * that these callbacks set as the state changes.
 */
package com.quamero.jalnovan.utils

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hdgq.locationlib.LocationOpenApi
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.OnResultListener
import com.hdgq.locationlib.listener.OnSendResultListener
import com.quamero.jalnovan.app.Cons
import com.quamero.jalnovan.entity.OpenApiEntity
import com.quamero.jalnovan.entity.UWaybill
import com.quamero.jalnovan.entity.WlhyAccount
import com.quamero.jalnovan.logic.Repository
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.service.AlarmHelper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.Date

/**
 * Stateless singleton; all state it keeps across calls is written into Repository.shippingNoteInfo
 * and the Cons fields, never into properties of this object.
 */
object LocationSDKUtils {
    /**
     * Prefixed to every apiname sent by submitOpenApiInfo, e.g. "SDK2.0 auth(授权)".
     */
    private const val SDK_VERSION = "SDK2.0"
    /**
     * Default remark labels handed to the SDK; pause, restart and send append caller remarks to
     * them, and stop may replace its default label with STOP plus stored remarks.
     */
    private const val PAUSE = "暂停定位"
    private const val RESTART = "重启定位"
    private const val SEND = "上传位置"
    private const val STOP = "卸车操作"
    private const val START = "装车操作"


    /**
     * Dispatcher for the backend report coroutines, so the network call in submitOpenApiInfo stays
     * off the SDK callback thread.
     */
    private val defaultDispatcher: CoroutineDispatcher by lazy { Dispatchers.IO }

    /**
     * GlobalScope is tied to no lifecycle, so a report launched here keeps running after the
     * screen that triggered it is gone.
     */
    private val externalScope: CoroutineScope by lazy { GlobalScope }


    //暂停SDK中缓存的全部运单，然后开始当前运单的定位
    internal fun clearLocationCache(
        context: Context,
        uWaybill: UWaybill,
        wlhyAccount: WlhyAccount,
        carNumber: String,
        driverName: String,
        list: List<ShippingNoteInfo>,

        ) {
        // Pauses every waybill the SDK returned from auth under the given car and driver. The next
        // step does not depend on the outcome: success and failure both go on to startOpenLocation
        // for the new waybill, so the new waybill is always started.
        LocationOpenApi.pause(
            context,
            carNumber,
            driverName,
            PAUSE,
            list.toTypedArray(),
            object : OnResultListener {
                override fun onFailure(errorCode: String?, errorMsg: String?) {
                    val it = complateOpenApiParams(
                        wlhyAccount,
                        "",
                        PAUSE,
                        errorCode,
                        "SDK Clear Cache Pause" + "失败：errorCode =" + errorCode + ";" + "errorMsg=" + errorMsg
                    )
                    // On failure, every key in the "location_app_sp" preferences file is removed;
                    // commit() writes synchronously before the report and the start call that
                    // follow.
                    val sp = context.getSharedPreferences("location_app_sp", Context.MODE_PRIVATE)
                    val editor = sp.edit()
                    editor.clear()
                    editor.commit()

                    submitOpenApiInfo(context, it)

                    startOpenLocation(context, uWaybill, wlhyAccount)
                }

                override fun onSuccess(list: MutableList<ShippingNoteInfo>?) {
                    val it = complateOpenApiParams(wlhyAccount, "", PAUSE, "200", "SDK Clear Cache Pause" + "成功!")
                    submitOpenApiInfo(context, it)
                    startOpenLocation(context, uWaybill, wlhyAccount)
                }

            })


    }//清理缓存完毕


    /**
     * Copies the account credentials and environment into a report entity and adds the call's
     * outcome. A null waybill id or result code becomes "", while a null resultMsg is kept as
     * null.
     */
    internal fun complateOpenApiParams(
        wlhyAccount: WlhyAccount,
        waybillid: String?,
        apiName: String,
        resultCode: String?,
        resultMsg: String?,
    ): OpenApiEntity {
        val openApiEntity = OpenApiEntity()
        openApiEntity.apply {
            account = wlhyAccount.account
            appId = wlhyAccount.androidappid
            appSecureCode = wlhyAccount.androidappsecurecode
            environment = wlhyAccount.environment
            this.apiName = apiName
            this.waybillId = waybillid ?: ""
            this.resultCode = resultCode ?: ""
            this.resultMsg = resultMsg
        }

        return openApiEntity
    }


    private fun creatShippingNoteInfo(uWaybill: UWaybill): ShippingNoteInfo {
        val shippingNoteInfo = ShippingNoteInfo()
        shippingNoteInfo.apply {
            shippingNoteNumber = uWaybill.waybillid
            serialNumber = uWaybill.serialnumber
            startCountrySubdivisionCode = "${uWaybill.fromareaid}"
            endCountrySubdivisionCode = "${uWaybill.toareaid}"
            startLatitude = uWaybill.fromlat?.toDouble()
            startLongitude = uWaybill.fromlong?.toDouble()
            endLatitude = uWaybill.tolat?.toDouble()
            endLongitude = uWaybill.tolong?.toDouble()
            startLocationText = uWaybill.fromlocation
            endLocationText = uWaybill.tolocation
        }
        return shippingNoteInfo
    }


    /**
     * Re-authorises and then sends again. doSDKSend calls it when send fails with "888889". One
     * auth report is posted per waybill in the array, and on success the same array goes back into
     * doSDKSend as a list. Each later "888889" answer therefore starts another auth and send
     * round.
     */
    internal fun doSDKAuth(
        context: Context,
        remarks: String?,
        carNumber: String,
        driverName: String,
        shippingNoteInfos: Array<ShippingNoteInfo>,
        wlhyAccount: WlhyAccount,
    ) {
        // Null credential fields are passed to the SDK as "" rather than being rejected here.
        LocationOpenApi.auth(
            context,
            wlhyAccount.androidappid ?: "",
            wlhyAccount.androidappsecurecode ?: "",
            wlhyAccount.account ?: "", wlhyAccount.environment ?: "", object : OnResultListener {
                override fun onFailure(errorCode: String?, errorMsg: String?) {
                    for (item in shippingNoteInfos) {
                        val itemWaybillId = item.shippingNoteNumber

                        val it = complateOpenApiParams(
                            wlhyAccount,
                            itemWaybillId,
                            "auth(授权)",
                            errorCode,
                            "SDK Auth失败：errorCode =" + errorCode + ";" + "errorMsg=" + errorMsg
                        )
                        submitOpenApiInfo(context, it)
                    }

                }

                override fun onSuccess(list: MutableList<ShippingNoteInfo>?) {
                    for (item in shippingNoteInfos) {
                        val itemWaybillId = item.shippingNoteNumber
                        val it =
                            complateOpenApiParams(wlhyAccount, itemWaybillId, "auth(授权)", "200", "SDK Auth 成功！")
                        submitOpenApiInfo(context, it)
                    }


                    // The spread turns the array back into a List, which is the parameter type
                    // doSDKSend expects.
                    doSDKSend(
                        context,
                        remarks,
                        carNumber,
                        driverName,
                        listOf(*shippingNoteInfos),
                        wlhyAccount
                    )
                }
            })
    }

    /**
     * Pauses one waybill and, on success, removes it from the stored tracking JSON. Example: if
     * shipInfo holds waybills A and B, pausing A rewrites shipInfo as [B]; pausing B when only B
     * is stored sets the store to "". The rewritten JSON has no remarks key, so a later send()
     * falls back to "" remarks.
     */
    internal fun doSDKPause(
        context: Context,
        remarks: String,
        uWaybill: UWaybill,
        wlhyAccount: WlhyAccount,
        listener: OnResultListener?,
    ) {
        val carnumber = uWaybill.carnumber ?: ""
        val drivername = uWaybill.drivername ?: ""
        val shippingNoteInfo = creatShippingNoteInfo(uWaybill)

        // The SDK receives PAUSE followed by the caller's remarks, while the report entity below
        // uses the remarks alone as apiName.
        LocationOpenApi.pause(
            context,
            carnumber,
            drivername,
            PAUSE + remarks,
            arrayOf(shippingNoteInfo), object : OnResultListener {
                override fun onFailure(errorCode: String?, errorMsg: String?) {
                    Toast.makeText(
                        context,
                        "SDK Pause失败:" + "errorCode =" + errorCode + ";" + "errorMsg=" + errorMsg,
                        Toast.LENGTH_SHORT
                    ).show()

                    val it = complateOpenApiParams(
                        wlhyAccount,
                        uWaybill.waybillid ?: "",
                        remarks,
                        errorCode,
                        "SDK Pause失败：errorCode =" + errorCode + ";" + "errorMsg=" + errorMsg
                    )
                    submitOpenApiInfo(context, it)

                    // The flag is cleared on both outcomes, so after any pause attempt the app
                    // treats location as not running.
                    Cons.LOCATION_OPENAPI_INVOKE = false

                    // The caller hears about the failure only after the report coroutine has been
                    // launched.
                    listener?.onFailure(errorCode, errorMsg)
                }

                override fun onSuccess(list: MutableList<ShippingNoteInfo>?) {
                    //清除 本地合单消息

                    Cons.LOCATION_OPENAPI_INVOKE = false

                    Toast.makeText(context, "SDK Pause成功！", Toast.LENGTH_SHORT).show()

                    // The listener is told about success before the stored JSON is rewritten, so
                    // it still sees the old Repository.shippingNoteInfo.
                    listener?.onSuccess(list)

                    val it = complateOpenApiParams(
                        wlhyAccount,
                        uWaybill.waybillid ?: "",
                        remarks,
                        "200",
                        "SDK Pause成功!"
                    )
                    submitOpenApiInfo(context, it)


                    val gson = Gson()
                    val shippingNoteInfo = Repository.shippingNoteInfo

                    var shipList: List<ShippingNoteInfo>? = null
                    // An empty store or a JSONException both leave shipList null, and the branch
                    // below then clears the store.
                    if (!TextUtils.isEmpty(shippingNoteInfo)) {
                        try {
                            var jsonObject = JSONObject(shippingNoteInfo)

                            // shipInfo was written as a string by gson.toJson, so it is read with
                            // getString and parsed a second time before Gson maps it to
                            // ShippingNoteInfo objects.
                            JSONArray(jsonObject.getString("shipInfo")).also {
                                shipList = gson.fromJson<List<ShippingNoteInfo>>(
                                    it.toString(),
                                    object : TypeToken<List<ShippingNoteInfo>>() {}.type
                                )
                            }

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }


                    if (shipList.isNullOrEmpty()) {
                        Repository.shippingNoteInfo = ""
                    } else {
                        val waybillId = uWaybill.waybillid ?: ""

                        val temp = ArrayList<ShippingNoteInfo>()
                        // The waybill is matched on shippingNoteNumber against the paused
                        // waybill's id; every other entry is kept in its original order.
                        for (item in shipList!!) {
                            if (item.shippingNoteNumber != waybillId) {
                                temp.add(item)
                            }
                        }

                        if (temp.size > 0) {

                            try {
                                JSONObject().apply {
                                    put("vehicleNumber", carnumber)
                                    put("driverName", drivername)
                                    put("wlhyAccount", gson.toJson(wlhyAccount))
                                    put("shipInfo", gson.toJson(temp))
                                    Repository.shippingNoteInfo = toString()
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()

                            }
                        } else {
                            Repository.shippingNoteInfo = ""
                        }
                    }


                }

            })
    }


    /**
     * Uploads the current position for a group of waybills and handles the SDK result. Success, or
     * failure with one of four listed codes, stores the list and schedules the next upload through
     * saveShippingInfo. Failure with "888889" re-authorises through doSDKAuth, which sends again.
     * Any other failure code is only reported, so nothing is stored and no alarm is scheduled.
     */
    internal fun doSDKSend(
        context: Context,
        remarks: String?,
        carNumber: String,
        driverName: String,
        list: List<ShippingNoteInfo>,
        wlhyAccount: WlhyAccount,
    ) {
        //记录发起定位请求时间
        Cons.LOCATION_SEND_TIME = Date().time

        // The SDK takes an array, so the list is copied into one; the failure and success
        // callbacks below index into this copy.
        val shippingNoteInfos = list.toTypedArray()
        val size = list.size

        for (i in 0 until size) {
            if (i < 10) {
                shippingNoteInfos[i] = list[i]
            }
        }


        // The remark is SEND alone when remarks is null or empty, otherwise SEND followed by the
        // remarks.
        LocationOpenApi.send(
            context,
            carNumber,
            driverName,
            if (remarks.isNullOrEmpty()) SEND else SEND + remarks, shippingNoteInfos,
            object : OnSendResultListener {
                override fun onFailure(
                    s: String?,
                    s1: String?,
                    list: List<ShippingNoteInfo>?,
                ) {

                    Log.e(
                        "doSDKSend onFailure",
                        "doSDKSend s=$s s1=$s1 list size=${list?.size}"
                    )

                    // One failure report is posted for each entry the SDK returned, using the
                    // waybill at the same position in the sent array.
                    if (!list.isNullOrEmpty()) {

                        val size = list.size

                        for (i in 0 until size) {

                            val item = shippingNoteInfos[i]
                            val temp =
                                if (item?.shippingNoteNumber.isNullOrEmpty()) "" else (item?.shippingNoteNumber)

                            val it = complateOpenApiParams(
                                wlhyAccount,
                                temp,
                                "send(发送定位)",
                                s,
                                "SDK Send 失败：errorCode =$s;errorMsg=$s1"
                            )

                            submitOpenApiInfo(context, it)
                        }

                    }

                    // For these four codes the list the SDK returned is stored for a later retry;
                    // if that list is null or empty, saveShippingInfo instead schedules a
                    // two-minute alarm.
                    if ("110000" == s || "110001" == s || "100026" == s || "999999" == s) {//缓存到本地

                        saveShippingInfo(context, remarks, carNumber, driverName, list, wlhyAccount)
                        return
                    }

                    // The sent array, not the list the SDK returned, is passed on, so the retry
                    // covers the same waybills as this attempt.
                    if ("888889" == s) {
                        doSDKAuth(
                            context,
                            remarks,
                            carNumber,
                            driverName,
                            shippingNoteInfos,
                            wlhyAccount
                        )//合法性认证
                        return
                    }




                }

                // Every successful send ends in saveShippingInfo, which rewrites the stored JSON
                // with the returned list and the remarks and resets the alarm for the next upload.
                override fun onSuccess(list: MutableList<ShippingNoteInfo>?) {
                    if (!list.isNullOrEmpty()) {

                        val size = list.size

                        for (i in 0 until size) {

                            val item = shippingNoteInfos[i]
                            val itemWaybillId = item?.shippingNoteNumber
                            val it = complateOpenApiParams(
                                wlhyAccount,
                                itemWaybillId,
                                "send(发送定位)",
                                "200",
                                "SDK Send 成功！"
                            )

                            Log.e("doSDKSend onSuccess", "doSDKSend waybillid=$itemWaybillId")
                            submitOpenApiInfo(context, it)
                        }

                    }

                    //缓存到本地

                    saveShippingInfo(context, remarks, carNumber, driverName, list, wlhyAccount)
                }

            })
    }


    /**
     * Returns the largest interval among the waybills, or 0 when the list is empty. Example:
     * intervals 60000 and 120000 give 120000. Callers skip scheduling when the result is 0.
     */
    internal fun getMaxInterval(list: List<ShippingNoteInfo>): Long {
        var temp = 0L
        for (item in list) {
            temp = temp.coerceAtLeast(item.interval)
        }
        return temp
    }


    /**
     * 重启定位
     */
    internal fun restartOpenLocation(
        context: Context,
        remarks: String,
        uWaybill: UWaybill,
        wlhyAccount: WlhyAccount,
        listener: OnResultListener?,
    ) {
        // Restarts tracking for one waybill. On success the SDK's returned list replaces the
        // stored JSON, this time together with the remarks, and the alarm is rescheduled. If that
        // list is null or empty the store and the alarm are left untouched.
        val carnumber = uWaybill.carnumber ?: ""
        val drivername = uWaybill.drivername ?: ""
        val shippingNoteInfo = creatShippingNoteInfo(uWaybill)

        LocationOpenApi.restart(
            context,
            carnumber,
            drivername,
            RESTART + remarks,
            arrayOf(shippingNoteInfo), object : OnResultListener {
                override fun onFailure(errorCode: String?, errorMsg: String?) {

                    Toast.makeText(
                        context,
                        "SDK Restart失败:" + "errorCode =" + errorCode + ";" + "errorMsg=" + errorMsg,
                        Toast.LENGTH_SHORT
                    ).show()

                    val it = complateOpenApiParams(
                        wlhyAccount,
                        uWaybill.waybillid ?: "",
                        remarks,
                        errorCode,
                        "SDK Start失败：errorCode =" + errorCode + ";" + "errorMsg=" + errorMsg
                    )
                    // A failed restart marks location as not running, the same as a pause.
                    Cons.LOCATION_OPENAPI_INVOKE = false

                    submitOpenApiInfo(context, it)

                    listener?.onFailure(errorCode, errorMsg)
                }

                override fun onSuccess(list: MutableList<ShippingNoteInfo>?) {
                    Toast.makeText(context, "SDK Restart成功！", Toast.LENGTH_SHORT).show()

                    // The listener runs before the report and before the store and flag are
                    // updated.
                    listener?.onSuccess(list)


                    val it = complateOpenApiParams(
                        wlhyAccount,
                        uWaybill.waybillid ?: "",
                        remarks,
                        "200",
                        "SDK Restart成功!"
                    )

                    submitOpenApiInfo(context, it)

                    // The flag is set even when the returned list is empty and nothing gets
                    // stored.
                    Cons.LOCATION_OPENAPI_INVOKE = true

                    val gson = Gson()
                    if (!list.isNullOrEmpty()) {
                        try {
                            JSONObject().apply {
                                put("vehicleNumber", carnumber)
                                put("driverName", drivername)
                                put("wlhyAccount", gson.toJson(wlhyAccount))
                                put("shipInfo", gson.toJson(list))
                                // The remarks are saved so that later send() calls append them to
                                // SEND, and stop() turns them into STOP plus those remarks.
                                put("remarks", remarks)
                                Repository.shippingNoteInfo = toString()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()

                        }
                        //按运单中最大的上报间隔启动定时上传
                        val maxInterval: Long = getMaxInterval(list)
                        if (maxInterval > 0) {
                            AlarmHelper.startAlarm(context, maxInterval)
                        }
                    }

                }

            })
    }

    /**
     * Persists the tracked waybills and schedules the next upload. If the list is null or empty,
     * the store is left as it is and a fixed 120000 alarm is set. Otherwise the store is rewritten
     * and the alarm uses the largest interval.
     */
    internal fun saveShippingInfo(
        context: Context,
        remarks: String?,
        carNumber: String,
        driverName: String,
        list: List<ShippingNoteInfo>?,
        wlhyAccount: WlhyAccount,
    ) {

        Log.e("saveShippingInfo", "saveShippingInfo=${list?.size}")
        val gson = Gson()
        if (list.isNullOrEmpty()) {
            let {
                // 1 * 120 * 1000 = 120000, the fallback delay used when there is no interval to go
                // by.
                val duration = 1L * 120 * 1000
                AlarmHelper.startAlarm(context, duration)
            }
        }
        else {
            try {
                JSONObject().apply {
                    put("vehicleNumber", carNumber)
                    put("driverName", driverName)
                    put("shipInfo", gson.toJson(list))
                    put("wlhyAccount", gson.toJson(wlhyAccount))
                    // With org.json on Android, putting a null value removes the key, so a null
                    // remarks leaves no remarks entry and send() later reads "".
                    put("remarks", remarks)
                    Repository.shippingNoteInfo = toString()
                }
            } catch (e: JSONException) {
                e.printStackTrace()

            }

            // An empty list cannot reach this point; the result is still 0 when every entry's
            // interval is 0, and then no alarm is set.
            val maxInterval: Long = getMaxInterval(list)
            if (maxInterval > 0) {
                LogUtil.d("saveShippingInfo", "interval=$maxInterval")
                AlarmHelper.startAlarm(context, maxInterval)
            }
        }
    }


    /**
     * Starts tracking for one waybill, labelled START. A failure is only shown and reported; the
     * stored JSON and the running flag stay as they were.
     */
    internal fun startOpenLocation(
        context: Context,
        uWaybill: UWaybill,
        wlhyAccount: WlhyAccount,
    ) {
        val carnumber = uWaybill.carnumber ?: ""
        val drivername = uWaybill.drivername ?: ""
        val shippingNoteInfo = creatShippingNoteInfo(uWaybill)
        LocationOpenApi.start(
            context,
            carnumber,
            drivername,
            START,
            arrayOf(shippingNoteInfo), object : OnResultListener {
                override fun onFailure(errorCode: String?, errorMsg: String?) {
                    Toast.makeText(
                        context,
                        "SDK start失败:" + "errorCode =" + errorCode + ";" + "errorMsg=" + errorMsg,
                        Toast.LENGTH_SHORT
                    ).show()

                    val it = complateOpenApiParams(
                        wlhyAccount,
                        uWaybill.waybillid ?: "",
                        "start(开始)",
                        errorCode,
                        "SDK Start失败：errorCode =" + errorCode + ";" + "errorMsg=" + errorMsg
                    )

                    submitOpenApiInfo(context, it)

                }

                override fun onSuccess(list: MutableList<ShippingNoteInfo>?) {
                    //记录sdk发起定位调用的时间
                    Cons.LOCATION_SEND_TIME = Date().time
                    Toast.makeText(context, "SDK start成功！", Toast.LENGTH_SHORT).show()

                    val it = complateOpenApiParams(
                        wlhyAccount,
                        uWaybill.waybillid ?: "",
                        "start(开始)",
                        "200",
                        "SDK Start成功!"
                    )

                    submitOpenApiInfo(context, it)
                    //保存订单号
                    val gson = Gson()
                    // The flag is set before the returned list is checked, so it becomes true even
                    // when nothing is stored.
                    Cons.LOCATION_OPENAPI_INVOKE = true

                    // The JSON saved here has no remarks key, so later send() calls use the bare
                    // SEND label.
                    if (!list.isNullOrEmpty()) {
                        try {
                            JSONObject().apply {
                                put("vehicleNumber", carnumber)
                                put("driverName", drivername)
                                put("wlhyAccount", gson.toJson(wlhyAccount))
                                put("shipInfo", gson.toJson(list))
                                Repository.shippingNoteInfo = toString()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        //启动 alarmHelper
                        val maxInterval: Long = getMaxInterval(list)
                        if (maxInterval > 0) {
                            AlarmHelper.startAlarm(context, maxInterval)
                        }
                    }
                }
            })
    }


    /**
     * Stops tracking for one waybill. shippingList is the list that stop() received from auth.
     * After a failed stop, the waybill is still removed from that list and the rest is stored.
     * After a successful stop, whatever the SDK returns becomes the new store, or the store is
     * cleared when it returns nothing.
     */
    internal fun stopOpenLocation(
        context: Context,
        remarks: String,
        uWaybill: UWaybill,
        shippingList: MutableList<ShippingNoteInfo>?,
        wlhyAccount: WlhyAccount,
    ) {

        // The send time is reset before the SDK call, so it is already 0 whether stop then
        // succeeds or fails.
        Cons.LOCATION_SEND_TIME = 0L

        val carnumber = uWaybill.carnumber ?: ""
        val drivername = uWaybill.drivername ?: ""
        val shippingNoteInfo = creatShippingNoteInfo(uWaybill)

        LocationOpenApi.stop(
            context,
            carnumber,
            drivername,
            remarks,
            arrayOf(shippingNoteInfo), object : OnResultListener {
                override fun onFailure(errorCode: String?, errorMsg: String?) {
                    Toast.makeText(
                        context,
                        "SDK stop失败" + "errorCode =" + errorCode + ";" + "errorMsg=" + errorMsg,
                        Toast.LENGTH_SHORT
                    ).show()

                    val it = complateOpenApiParams(
                        wlhyAccount,
                        uWaybill.waybillid ?: "",
                        remarks,
                        errorCode,
                        "SDK Stop失败：errorCode =" + errorCode + ";" + "errorMsg=" + errorMsg
                    )

                    submitOpenApiInfo(context, it)

                    // Location is marked as not running on failure, even when other waybills stay
                    // in the store.
                    Cons.LOCATION_OPENAPI_INVOKE = false
                    if (!shippingList.isNullOrEmpty()) {//从合单订单中移除当前运单
                        val waybillId = uWaybill.waybillid ?: ""

                        val temp = ArrayList<ShippingNoteInfo>()
                        // Entries are matched by shippingNoteNumber against the stopped waybill's
                        // id. Example: [A, B] with A stopped stores [B]; [A] alone clears the
                        // store.
                        for (item in shippingList) {
                            if (item.shippingNoteNumber != waybillId) {
                                temp.add(item)
                            }
                        }

                        if (temp.size > 0) {
                            //保存

                            val gson = Gson()
                            try {
                                JSONObject().apply {
                                    put("vehicleNumber", carnumber)
                                    put("driverName", drivername)
                                    put("wlhyAccount", gson.toJson(wlhyAccount))
                                    put("shipInfo", gson.toJson(temp))
                                    Repository.shippingNoteInfo = toString()
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()

                            }

                        } else {
                            //标记未开始定位状态
                            Repository.shippingNoteInfo = ""
                        }
                    } else {//标记未开始定位状态
                        Repository.shippingNoteInfo = ""
                    }

                }

                override fun onSuccess(list: MutableList<ShippingNoteInfo>?) {
                    val gson = Gson()
                    Toast.makeText(context, "SDK stop成功", Toast.LENGTH_SHORT).show()

                    val it = complateOpenApiParams(
                        wlhyAccount,
                        uWaybill.waybillid ?: "",
                        remarks,
                        "200",
                        "SDK Stop成功!"
                    )

                    submitOpenApiInfo(context, it)
                    // The flag is cleared only when nothing is left. If other waybills remain, the
                    // flag keeps its current value and the store holds the remaining list without
                    // remarks.
                    if (list.isNullOrEmpty()) {//标记未开始定位状态
                        Cons.LOCATION_OPENAPI_INVOKE = false
                        Repository.shippingNoteInfo = ""
                    } else {

                        //保存

                        try {
                            JSONObject().apply {
                                put("vehicleNumber", carnumber)
                                put("driverName", drivername)
                                put("shipInfo", gson.toJson(list))
                                put("wlhyAccount", gson.toJson(wlhyAccount))


                                Repository.shippingNoteInfo = toString()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()

                        }

                    }


                }

            })
    }


    /**
     * 提交接口
     * @param openApiEntity
     */
    internal fun submitOpenApiInfo(context: Context, openApiEntity: OpenApiEntity) {
        // The report is fire-and-forget: the caller returns at once, and no caller waits for the
        // result, which is only logged.
        externalScope.launch(defaultDispatcher) {

            // The Repository token goes into a bearer Authorization header on every report.
            val token = Repository.getToken()
            val headerMap = mutableMapOf<String, String>().apply {
                put("Authorization", "bearer $token")
            }


            val params = mutableMapOf<String, String>().apply {
                // Values go through string templates, so a null field is sent as the text "null"
                // rather than being left out.
                put("account", "${openApiEntity.account}")
                put("appid", "${openApiEntity.appId}")
                put("appsecurecode", "${openApiEntity.appSecureCode}")
                put("environment", "${openApiEntity.environment}")
                // The apiname is the version string, a space and the entity's apiName, e.g.
                // "SDK2.0 start(开始)".
                put("apiname", SDK_VERSION + " ${openApiEntity.apiName}")
                put("waybillid", "${openApiEntity.waybillId}")
                put("resultcode", "${openApiEntity.resultCode}")
                put("resultmsg", "${openApiEntity.resultMsg}")
            }


            val responseEntity = AppNetWork.submitOpenApi(headerMap, params)
            LogUtil.d("submitOpenApi", responseEntity.toString())
        }
    }


    fun pause(
        context: Context,
        remarks: String = PAUSE,
        uWaybill: UWaybill,
        wlhyAccount: WlhyAccount,
        listener: OnResultListener,
    ) {

        // Public pause: authorise first, then hand over to doSDKPause. An auth failure is shown,
        // reported and passed to the listener, and no pause is attempted.
        LocationOpenApi.auth(
            context, wlhyAccount.androidappid ?: "", wlhyAccount.androidappsecurecode ?: "",
            wlhyAccount.account ?: "", wlhyAccount.environment ?: "", object : OnResultListener {
                override fun onFailure(errorCode: String?, errorMsg: String?) {

                    Toast.makeText(
                        context,
                        "SDK Auth失败：errorCode =" + errorCode + ";" + "errorMsg=" + errorMsg,
                        Toast.LENGTH_SHORT
                    ).show()


                    val it = complateOpenApiParams(
                        wlhyAccount,
                        uWaybill.waybillid ?: "",
                        "auth(授权)",
                        errorCode,
                        "SDK Auth失败：errorCode =" + errorCode + ";" + "errorMsg=" + errorMsg
                    )

                    submitOpenApiInfo(context, it)


                    listener?.onFailure(errorCode, errorMsg)

                }

                override fun onSuccess(list: MutableList<ShippingNoteInfo>?) {
                    Toast.makeText(context, "SDK Auth成功！", Toast.LENGTH_SHORT).show()

                    val it = complateOpenApiParams(
                        wlhyAccount,
                        uWaybill.waybillid ?: "",
                        "auth(授权)",
                        "200",
                        "SDK Auth成功！"
                    )
                    submitOpenApiInfo(context, it)


                    doSDKPause(context, remarks, uWaybill, wlhyAccount, listener)

                }

            })
    }


    /**
     * 重启定位
     */
    fun restart(
        context: Context,
        remarks: String = RESTART,
        uWaybill: UWaybill,
        wlhyAccount: WlhyAccount,
        listener: OnResultListener,

        ) {

        // Public restart: authorise first, then hand over to restartOpenLocation. An auth failure
        // reaches the listener without any restart call.
        LocationOpenApi.auth(
            context, wlhyAccount.androidappid ?: "", wlhyAccount.androidappsecurecode ?: "",
            wlhyAccount.account ?: "", wlhyAccount.environment ?: "", object : OnResultListener {
                override fun onFailure(errorCode: String?, errorMsg: String?) {

                    Toast.makeText(
                        context,
                        "SDK Auth失败：errorCode =" + errorCode + ";" + "errorMsg=" + errorMsg,
                        Toast.LENGTH_SHORT
                    ).show()

                    val it = complateOpenApiParams(
                        wlhyAccount,
                        uWaybill.waybillid ?: "",
                        "auth(授权)",
                        errorCode,
                        "SDK Auth失败：errorCode =" + errorCode + ";" + "errorMsg=" + errorMsg
                    )

                    submitOpenApiInfo(context, it)


                    listener?.onFailure(errorCode, errorMsg)

                }

                override fun onSuccess(list: MutableList<ShippingNoteInfo>?) {

                    Toast.makeText(context, "SDK Auth成功！", Toast.LENGTH_SHORT).show()

                    val it = complateOpenApiParams(
                        wlhyAccount,
                        uWaybill.waybillid ?: "",
                        "auth(授权)",
                        "200",
                        "SDK Auth成功！"
                    )

                    submitOpenApiInfo(context, it)

                    restartOpenLocation(context, remarks, uWaybill, wlhyAccount, listener)
                }

            })
    }


    /**
     * Timer-driven upload that rebuilds a send request from the stored tracking JSON. It returns
     * early when nothing is stored, or when the list, vehicle number or driver name is empty. A
     * missing key throws JSONException, which is caught and printed, so no send happens.
     */
    fun send(context: Context) {
        val shippingNoteInfo = Repository.shippingNoteInfo

        // The running flag is set before the empty check, so it becomes true even when no send
        // follows.
        Cons.LOCATION_OPENAPI_INVOKE = true

        if (shippingNoteInfo.isNullOrEmpty()) return

        try {
            val gson = Gson()
            var jsonObject = JSONObject(shippingNoteInfo)
            val shipInfo = jsonObject.getString("shipInfo")
            val jsonArray: JSONArray = JSONArray(shipInfo)
            val vehicleNumber = jsonObject.getString("vehicleNumber")
            val driverName = jsonObject.getString("driverName")
            val wlhyAccount = gson.fromJson(
                jsonObject.getString("wlhyAccount"), WlhyAccount::class.java
            )

            val list = gson.fromJson<List<ShippingNoteInfo>>(
                jsonArray.toString(),
                object : TypeToken<List<ShippingNoteInfo>>() {}.type
            )

            // The remarks are optional in the stored JSON; without them, doSDKSend uses the bare
            // SEND label.
            val remarks = if (jsonObject.has("remarks")) {
                jsonObject.getString("remarks")
            } else {
                ""
            }
            Log.e("send list size", "size=${list.size}")
            if (list.isNullOrEmpty() || vehicleNumber.isNullOrEmpty() || driverName.isNullOrEmpty()) {
                return
            } else

                doSDKSend(context, remarks, vehicleNumber, driverName, list, wlhyAccount)

        } catch (e: JSONException) {
            e.printStackTrace()
        }


    }

    fun start(context: Context, uWaybill: UWaybill, wlhyAccount: WlhyAccount) {
        // Public start: authorise, then start the given waybill. An auth failure is only shown and
        // reported, since start takes no listener.
        LocationOpenApi.auth(
            context,
            wlhyAccount.androidappid ?: "",
            wlhyAccount.androidappsecurecode ?: "",
            wlhyAccount.account ?: "", wlhyAccount.environment ?: "", object : OnResultListener {
                override fun onFailure(errorCode: String?, errorMsg: String?) {

                    Toast.makeText(
                        context,
                        "SDK Auth失败：errorCode =" + errorCode + ";" + "errorMsg=" + errorMsg,
                        Toast.LENGTH_SHORT
                    ).show()

                    val it = complateOpenApiParams(
                        wlhyAccount,
                        uWaybill.waybillid ?: "",
                        "auth(授权)",
                        errorCode,
                        "SDK Auth失败：errorCode =" + errorCode + ";" + "errorMsg=" + errorMsg
                    )

                    submitOpenApiInfo(context, it)
                }

                override fun onSuccess(list: MutableList<ShippingNoteInfo>?) {

                    Toast.makeText(context, "SDK Auth成功！", Toast.LENGTH_SHORT).show()

                    val it = complateOpenApiParams(
                        wlhyAccount,
                        uWaybill.waybillid ?: "",
                        "auth(授权)",
                        "200",
                        "SDK Auth成功！"
                    )

                    /**
                     * 在SDK里的订单达到限额的情况下先清理掉之前的缓存
                     */
                    if (!list.isNullOrEmpty() && list.size > 7) {
                        val carnumber = uWaybill.carnumber ?: ""
                        val drivername = uWaybill.drivername ?: ""
                        clearLocationCache(context, uWaybill, wlhyAccount, carnumber, drivername, list)
                    } else {
                        startOpenLocation(context, uWaybill, wlhyAccount)
                    }
                    // The auth report is posted only after the start or clear call has been made.
                    submitOpenApiInfo(context, it)

                }
            })
    }


    fun stop(
        context: Context,
        remarks: String = STOP,
        uWaybill: UWaybill,
        wlhyAccount: WlhyAccount,
    ) {


        // Public stop: authorise, then stop the given waybill, using the list the SDK returned
        // from auth as the current set of waybills.
        LocationOpenApi.auth(
            context, wlhyAccount.androidappid ?: "", wlhyAccount.androidappsecurecode ?: "",
            wlhyAccount.account ?: "", wlhyAccount.environment ?: "", object : OnResultListener {
                override fun onFailure(errorCode: String?, errorMsg: String?) {

                    Toast.makeText(
                        context,
                        "SDK Auth 失败：errorCode =" + errorCode + ";" + "errorMsg=" + errorMsg,
                        Toast.LENGTH_SHORT
                    ).show()

                    val it = complateOpenApiParams(
                        wlhyAccount,
                        uWaybill.waybillid ?: "",
                        "auth(授权)",
                        errorCode,
                        "SDK Auth失败：errorCode =" + errorCode + ";" + "errorMsg=" + errorMsg
                    )

                    submitOpenApiInfo(context, it)
                }

                override fun onSuccess(list: MutableList<ShippingNoteInfo>?) {
                    Toast.makeText(context, "SDK Auth 成功！", Toast.LENGTH_SHORT).show()

                    val it = complateOpenApiParams(
                        wlhyAccount,
                        uWaybill.waybillid ?: "",
                        "auth(授权)",
                        "200",
                        "SDK Auth 成功！"
                    )

                    submitOpenApiInfo(context, it)
                    var stopRemarks = ""

                    // The stored JSON is read only for its remarks; a parse failure leaves
                    // stopRemarks empty.
                    val shippingNoteInfo = Repository.shippingNoteInfo
                    if (!shippingNoteInfo.isNullOrEmpty()) {
                        try {
                            JSONObject(shippingNoteInfo).apply {
                                if (has("remarks")) {
                                    stopRemarks = getString("remarks")

                                }
                            }

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                    // Stored remarks take priority over the caller's value. Example: stored
                    // remarks "X" give the label STOP followed by "X", while no stored remarks
                    // keep the caller's remarks, which default to STOP.
                    val stopVal = if (stopRemarks.isEmpty()) remarks else STOP + stopRemarks

                    stopOpenLocation(context, stopVal, uWaybill, list, wlhyAccount)
                }

            })
    }






}
