/*
 * Shows one waybill passed in the "entity" extra, lets the driver navigate to each destination and
 * records each delivery with the server. init checks the waybill, its destinations, the stored
 * token and the user info, then initDatas fills the views, asks for an agreement URL and wires the
 * address list callbacks. A delivery runs from onSDClick through toActivity and
 * UploadSDImgActivity, back through onActivityResult into doSD, which posts endWaybill, reports
 * the unload through alctManager and refreshes the list. When the returned waybill has stauts "5",
 * the evaluation dialog leads on to doEvaluate. The token, phone and driverId set in init are used
 * by every later request, and area, set from the extra or a location fix, gates delivery.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.jalnovan.library.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.beltara.mdp.model.Location
import com.alibaba.android.arouter.launcher.ARouter
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Poi
import com.amap.api.navi.AmapNaviPage
import com.amap.api.navi.AmapNaviParams
import com.amap.api.navi.AmapNaviType
import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseActivity
import com.jalnovan.library.entity.CpmttDriverInfo
import com.jalnovan.library.entity.CspsWaybill
import com.jalnovan.library.entity.CspsWaybillDestination
import com.jalnovan.library.entity.RxBusEvent
import com.jalnovan.library.ui.adapter.AddressAdapter
import com.jalnovan.library.ui.view.EvaluateDialogFragment
import com.jalnovan.library.ui.view.WeatherScrollListView
import com.jalnovan.library.utils.CRxBus
import com.jalnovan.library.utils.JalnoVanAlctManager
import com.jalnovan.library.utils.RetrofitManager
import com.jalnovan.library.utils.SPreference
import com.jalnovan.library.utils.SchedulerUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import okhttp3.MediaType
import okhttp3.RequestBody

import org.jetbrains.anko.alert
import org.json.JSONObject

/**
 * The activity is its own location listener (set in startLocation) and its own ALCT result
 * listener (set in init), so both kinds of callback land on this instance.
 */
class GoodsDetailsActivity : CBaseActivity(), AMapLocationListener,
    JalnoVanAlctManager.OnAlctResultListener {

    /**
     * Stays null until init reads the extra. Later methods dereference it with !!, so they depend
     * on init having passed its null check.
     */
    private var entity: CspsWaybill? = null
    /**
     * onActivityResult matches this request code together with the result code 1003.
     */
    private val REQUEST_CODE = 1001
    private var adapter: AddressAdapter? = null
    /**
     * The empty list is replaced in init by the waybill's own list, which may be null, and in doSD
     * by the list the server returns.
     */
    private var cspsWaybillDestinationList: ArrayList<CspsWaybillDestination>? =
        ArrayList<CspsWaybillDestination>()

    /**
     * The default is replaced in init by the waybill's stauts parsed as an Int. initDatas compares
     * it to KSPS_STATUS to decide whether the destination menu is enabled.
     */
    private var status = CspsWaybill.WaybillStatus.KSPS_STATUS
    private var menuIsEnable = true
    /**
     * Read once in init. The token!! in each request method relies on init returning before
     * initDatas when the token is empty, so no request can start without it.
     */
    private var token: String? = null
    private var alctManager: JalnoVanAlctManager? = null
    private var mlocationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption? = null

    /**
     * Comes from the "area" extra or from the district of a successful location fix. onSDClick
     * refuses to continue while it is null or empty.
     */
    private var area: String? = null

    private var mLayoutAgre: RelativeLayout? = null
    private var phone: String? = null
    private var driverId: String? = null
    /**
     * Set only when checkAgreByRowid answers with success true, and the same answer makes
     * mLayoutAgre visible.
     */
    private var argeUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_details)
        init()

    }

    fun init() {
        mLayoutAgre = findViewById(R.id.layout_agre)
        entity = intent.getSerializableExtra("entity") as CspsWaybill?
        if (intent.hasExtra("area")) {
            area = intent.getStringExtra("area")
        }
        cspsWaybillDestinationList = entity?.cspsWaybillDestinationList
        // The back handler is attached before any validation, so the user can still leave when one
        // of the error dialogs below is shown.
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }
        // Each early return skips initDatas, so the views stay unfilled and showMsgView offers to
        // log out.
        if (entity == null) {
            showMsgView("运单信息为空！")
            return
        }
        if (cspsWaybillDestinationList == null || cspsWaybillDestinationList!!.size == 0) {
            showMsgView("运单信息收货地址为空！")
            return
        }
        // stauts is a string on the entity. It is parsed here so it can be compared with the Int
        // constants of WaybillStatus.
        status = entity!!.stauts!!.toInt()
        token = SPreference.getInstance(this).token
        if (token.isNullOrEmpty()) {
            showMsgView("Token为空，请重新登陆！")
            return
        }
        // userinfo holds CpmttDriverInfo as JSON. When it is empty or parses to null, the dialog
        // is shown but init continues, so phone and driverId stay null. getArgeUrl then skips its
        // request.
        val userinfo = SPreference.getInstance(this).userinfo
        if (userinfo!!.isNotEmpty()) {
            val info = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                .fromJson(userinfo, CpmttDriverInfo::class.java)
            if (info != null) {
                phone = info.phone
                driverId = info.id
            } else {
                showMsgView("用户信息为空，请重新登陆！")
            }
        } else {
            showMsgView("用户信息为空，请重新登陆！")
        }
        // Created before initDatas because doSD needs it to report the unload.
        alctManager = JalnoVanAlctManager.newInstance(this)
        alctManager!!.setOnAlctResultListener(this)
        // The click does nothing until getArgeUrl has stored a URL.
        mLayoutAgre!!.setOnClickListener {
            //PreviewAgreActivity
            if (argeUrl.isNullOrEmpty()) return@setOnClickListener
            val intent = Intent(this, PreviewAgreActivity::class.java).apply {
                putExtra("url", argeUrl)
            }

            startActivity(intent)
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
        initDatas()
    }

    /**
     * Requests one high-accuracy fix, and the result arrives in onLocationChanged. Any earlier
     * client is destroyed first, so repeated calls from onSDClick do not leave several clients
     * alive.
     */
    fun startLocation() {
        //初始化定位
        mlocationClient?.onDestroy()
        mlocationClient = AMapLocationClient(this)
        //初始化定位参数
        mLocationOption = AMapLocationClientOption()
        //设置定位监听
        mlocationClient?.setLocationListener(this)
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置定位参数
        mLocationOption?.isOnceLocation = true
        mlocationClient?.setLocationOption(mLocationOption)
        // 启动定位
        mlocationClient?.startLocation()
    }

    /**
     * Posts account (the driver's phone) and rowid (the waybill id), and sends nothing if either
     * is empty. On success true, the message field is taken as the agreement URL. A parse error or
     * a failed call is shown as a toast.
     */
    fun getArgeUrl() {
        val id = entity!!.id
        if (!id.isNullOrEmpty() && !phone.isNullOrEmpty()) {
            val params = JSONObject()
            params.put("account", phone)
            params.put("rowid", id)
            val body = RequestBody.create(MediaType.parse("application/json"), params.toString())
            RetrofitManager.getService().checkAgreByRowid(token!!, body)
                .compose(SchedulerUtils.ioToMain())
                .subscribe({
                    try {
                        val json = JSONObject(it.string()!!)
                        val isSuccess = json.getBoolean("success")
                        if (isSuccess) {
                            argeUrl = json.getString("message")
                            mLayoutAgre!!.visibility = View.VISIBLE
                        }
                    } catch (e: Exception) {
                        val toast = Toast.makeText(this@GoodsDetailsActivity, e.message.toString(), Toast.LENGTH_SHORT)
                        toast.show()

                    }
                }, {
                    val toast = Toast.makeText(this@GoodsDetailsActivity, it.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()

                })
        }
    }

    fun initDatas() {
        // The request starts first so it can run while the views below are filled.
        getArgeUrl()

        findViewById<TextView>(R.id.tv_waybillId).text = entity!!.id
        // A missing or non-numeric waybillType falls back to 0. Values outside 0 to 2 leave the
        // type label as laid out.
        var type = 0
        try {
            type = entity!!.waybillType?.toInt() ?: 0
        } catch (e: NumberFormatException) {
        }
        when (type) {
            0 -> findViewById<TextView>(R.id.tv_type).text = "派单"
            1 -> findViewById<TextView>(R.id.tv_type).text = "抢单"
            2 -> findViewById<TextView>(R.id.tv_type).text = "竞价"
        }
        findViewById<TextView>(R.id.tv_goodsName).text = entity!!.goodsName
        findViewById<TextView>(R.id.tv_addr).text = entity!!.fromCity + "-" + entity!!.fromArea
        findViewById<TextView>(R.id.tv_addr_des).text = entity!!.fromPlaceName
        findViewById<TextView>(R.id.tv_fhr_name).text = entity!!.consignorName
        findViewById<TextView>(R.id.tv_fhr_phone).text = entity!!.consignorPhone
        adapter = AddressAdapter(this, cspsWaybillDestinationList)
        // Any status other than KSPS_STATUS passes false to the adapter, so the destination menu
        // is enabled only for waybills in that state.
        menuIsEnable = status == CspsWaybill.WaybillStatus.KSPS_STATUS
        adapter!!.setMenuIsEnable(menuIsEnable)
        val mListView = findViewById<WeatherScrollListView>(R.id.listView)
        mListView.adapter = adapter
        // Only the goodsMeterageType values "0" and "1" pick a unit. Any other value, or null,
        // leaves the unit label empty.
        var sunits = ""
        val goodsMeterageType = entity?.goodsMeterageType
        when (goodsMeterageType) {
            "0" -> {
                sunits = "吨"
            }
            "1" -> {
                sunits = "立方"
            }
        }
        findViewById<TextView>(R.id.tv_khmc).text = entity!!.customerName
        findViewById<TextView>(R.id.tv_htbh).text = entity!!.contractNumber
        findViewById<TextView>(R.id.tv_hwms).text = entity!!.goodsDescribe
        findViewById<TextView>(R.id.tv_hwsl).text = entity!!.goodsCount
        findViewById<TextView>(R.id.tv_hwdw).text = sunits
        findViewById<TextView>(R.id.tv_hwjz).text = entity!!.goodsPrice + " 元"
        findViewById<TextView>(R.id.tv_sjsd).text = entity!!.driverIncomeTotal + " 元"

        adapter!!.setOnMenuClickListener(object : AddressAdapter.OnMenuClickListener {

            // If area is unknown, the method shows a toast, starts a fix and returns, so the
            // driver must tap again once the fix arrives. Otherwise a dialog asks whether fees are
            // collected, and the answer is stored on the destination as "Y" or "N" before the
            // upload screen opens.
            override fun onSDClick(pos: Int, destination: CspsWaybillDestination?) {
                if (area.isNullOrEmpty()) {
                    val toast = Toast.makeText(this@GoodsDetailsActivity, "定位信息为空！", Toast.LENGTH_SHORT)
                    toast.show()
                    startLocation()
                    return
                }
                var entrust: String? = null
                alert("是否代收费用?", "提示") {
                    positiveButton(android.R.string.yes) {
                        entrust = "Y"
                        destination!!.isEntrust = entrust
                        toActivity(destination)
                    }
                    negativeButton(android.R.string.no) {
                        entrust = "N"
                        destination!!.isEntrust = entrust
                        toActivity(destination)
                    }
                }.show()


            }

            // Delegates to toEndGuide, which checks the coordinates and the place name before
            // opening navigation.
            override fun onGuideClick(pos: Int, entity: CspsWaybillDestination?) {
                toEndGuide(entity!!)
            }
        })
    }

    /**
     * The attached waybill carries only alctCode, goodsName and id. doSD later passes
     * destination.waybill to alctUnLoad.
     */
    fun toActivity(destination: CspsWaybillDestination) {
        // Copies three fields from entity into a new CspsWaybill rather than passing entity
        // itself.
        val waybill = CspsWaybill().apply {
            alctCode = entity?.alctCode
            goodsName = entity?.goodsName
            id = entity?.id
        }
        destination.waybill = waybill
        val intent = Intent(this@GoodsDetailsActivity, UploadSDImgActivity::class.java)
        intent.putExtra("entity", destination)
        // The finished upload returns through onActivityResult, which reads the destination back
        // from the "entity" extra.
        startActivityForResult(intent, REQUEST_CODE)
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
    }

    override
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both codes must match. Any other result code, or a result without an "entity" extra,
        // leaves the screen unchanged.
        if (resultCode == 1003 && requestCode == REQUEST_CODE) {
            if (data!!.hasExtra("entity")) {
                val destination = data.getSerializableExtra("entity") as CspsWaybillDestination
                doSD(destination)
            }
        }
    }

    /**
     * Sends the destination id, the two image fields and isEntrust to endWaybill. A code of 401
     * leads to the login prompt, and 200 reports the unload, reloads the list and may open the
     * evaluation dialog. Any other code shows msg as a toast, and a parse or network error is
     * shown as a toast.
     */
    fun doSD(destination: CspsWaybillDestination) {
        val params = JSONObject()
        params.put("destinationId", destination.id)
        params.put("unloadImg", destination.unloadImg)
        params.put("receiptImg", destination.receiptImg)
        params.put("isEntrust", destination.isEntrust)
        Log.e("endWaybill", "endWaybill===" + params.toString())
        val body = RequestBody.create(MediaType.parse("application/json"), params.toString())
        RetrofitManager.getService().endWaybill(token!!, body)
            .compose(SchedulerUtils.ioToMain())
            .subscribe({
                try {
                    val res = it.string()!!
                    Log.e("endWaybill", "endWaybill==" + res)
                    val obj = JSONObject(res)
                    val failcode = obj.getInt("code")
                    if (failcode == 401) {
                        showMsgView("Token过期，请重新登陆！")
                        return@subscribe
                    } else {
                        val json = JSONObject(res)
                        val errorCode = json.getInt("code")
                        val errorInfo = json.getString("msg")
                        if (errorCode == 200) {
                            // The ALCT unload report runs before the list refresh. If it throws,
                            // the catch block shows the error and the list keeps its old data.
                            val location: Location = alctManager!!.getLocation(destination.toLat, destination.toLong)

                            alctManager!!.alctUnLoad(destination.waybill, location)
                            // data holds the updated waybill, and its destination list replaces
                            // the one on screen.
                            val data = json.getJSONObject("data")
                            val gson = Gson()
                            val waybill = gson.fromJson(data.toString(), CspsWaybill::class.java)
                            cspsWaybillDestinationList = waybill!!.cspsWaybillDestinationList
                            adapter!!.setDatas(cspsWaybillDestinationList)
                            // stauts is compared as a string, and only "5" opens the evaluation
                            // dialog, using the id from the returned waybill.
                            if ("5" == waybill.stauts) {
                                val id = waybill.id
                                showEvaluateView(id!!)
                            }
                            val toast = Toast.makeText(this@GoodsDetailsActivity, "送达成功", Toast.LENGTH_SHORT)
                            toast.show()
                        } else {
                            val toast = Toast.makeText(this@GoodsDetailsActivity, errorInfo, Toast.LENGTH_SHORT)
                            toast.show()
                        }
                    }

                } catch (e: Exception) {
                    val toast = Toast.makeText(this@GoodsDetailsActivity, e.message.toString(), Toast.LENGTH_SHORT)
                    toast.show()

                }

            }, {
                Log.e("endWaybill", "endWaybill==" + it.message)
                val toast = Toast.makeText(this@GoodsDetailsActivity, it.message.toString(), Toast.LENGTH_SHORT)
                toast.show()

            })
    }

    /**
     * The listener is attached right after show. Closing only dismisses the dialog. Completing
     * also forwards the platform and consignor ratings to doEvaluate.
     */
    fun showEvaluateView(waybillid: String) {
        val dialog = EvaluateDialogFragment.getInstance()
        dialog.show(supportFragmentManager, "EvaluateView")
        dialog.setOnReasonDialogListener(object : EvaluateDialogFragment.OnReasonDialogListener {
            override fun onCloseListener() {
                dialog.dismiss()
            }

            override fun onComplateListener(adminpingjia: Int, huozhupingjia: Int) {
                dialog.dismiss()

                doEvaluate(waybillid, adminpingjia, huozhupingjia)

            }
        })

    }

    /**
     * Ratings are sent as strings, for example 4 becomes "4". Success and failure both post
     * WAYBILL_UNDOWN_REFRASH on CRxBus, and the response body is never read.
     */
    fun doEvaluate(waybillid: String, adminpingjia: Int, huozhupingjia: Int) {
        val params = JSONObject()
        params.put("driverId", driverId)
        params.put("waybillId", waybillid)
        params.put("platformStar", adminpingjia.toString())
        params.put("consignorStar", huozhupingjia.toString())
        val body = RequestBody.create(MediaType.parse("application/json"), params.toString())
        RetrofitManager.getService().evaluate(token!!, body)
            .compose(SchedulerUtils.ioToMain())
            .subscribe({
                var event = RxBusEvent()
                event.type = RxBusEvent.Event.WAYBILL_UNDOWN_REFRASH
                CRxBus.getInstance().send(event)
            }, {
                var event = RxBusEvent()
                event.type = RxBusEvent.Event.WAYBILL_UNDOWN_REFRASH
                CRxBus.getInstance().send(event)
            })
    }


    /**
     * Latitude, longitude and place name are checked in that order, and the first empty one
     * produces a toast and stops. The strings are parsed as Double, so "30.5" and "120.1" give
     * LatLng(30.5, 120.1).
     */
    fun toEndGuide(cspsWaybillDestination: CspsWaybillDestination) {
        val latStr = cspsWaybillDestination.toLat
        val lngStr = cspsWaybillDestination.toLong
        val addrStr = cspsWaybillDestination.toPlaceName
        if (TextUtils.isEmpty(latStr)) {
            Toast.makeText(this, "到货地纬度为空！", Toast.LENGTH_SHORT).show()
            return
        } else if (TextUtils.isEmpty(lngStr)) {
            Toast.makeText(this, "到货地经度为空！", Toast.LENGTH_SHORT).show()
            return
        } else if (TextUtils.isEmpty(addrStr)) {
            Toast.makeText(this, "到货地地址为空！", Toast.LENGTH_SHORT).show()
            return
        }
        val lat = latStr!!.toDouble()
        val lng = lngStr!!.toDouble()
        val endLatLng = LatLng(lat, lng)
        val end = Poi(addrStr, endLatLng, "")

        // Only the end point is supplied. The start and the waypoints are passed as null, and
        // DRIVER selects driving navigation.
        val params = AmapNaviParams(null, null, end, AmapNaviType.DRIVER)
        params.setUseInnerVoice(true)
        params.setNeedDestroyDriveManagerInstanceWhenNaviExit(false)

        // The application context is passed when the AMap navigation page is opened.
        AmapNaviPage.getInstance().showRouteActivity(applicationContext, params, null)
    }

    /**
     * Yes clears the token, the user id and the user info, routes to /app/login and finishes this
     * screen. No only closes the dialog and leaves the screen as it is.
     */
    private fun showMsgView(msg: String) {
        this.alert(msg, "提示") {
            positiveButton(android.R.string.yes) {
                SPreference.getInstance(this@GoodsDetailsActivity).setToken(null)
                SPreference.getInstance(this@GoodsDetailsActivity).setUserId(null)
                SPreference.getInstance(this@GoodsDetailsActivity).setUserinfo(null)
                ARouter.getInstance()
                    .build("/app/login")
                    .navigation()
                finish()
            }
            negativeButton(android.R.string.no) {

            }
        }.show()
    }

    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (amapLocation != null) {
            // Only an errorCode of 0 updates area. On failure the error is logged and area keeps
            // its old value, so the next onSDClick starts another fix.
            if (amapLocation.errorCode == 0) {
                area = amapLocation.district
            } else {
                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息
                Log.e(
                    "AmapErr",
                    "定位失败," + amapLocation.errorCode + ": " + amapLocation.errorInfo
                );
            }
        }

    }


    override fun onDestroy() {
        // The location client is destroyed before super.onDestroy, so it goes away together with
        // the activity.
        mlocationClient?.onDestroy()
        mlocationClient = null
        super.onDestroy()
    }

    /**
     * ALCT results are only logged. Success or failure of an unload report does not change the
     * screen.
     */
    override fun onSuccess(type: Int, uWaybill: CspsWaybill?) {
        Log.e("alce success", "type==$type")
    }

    override fun onError(type: Int, uWaybill: CspsWaybill?, msg: String?) {
        Log.e("alce onError", "type==" + type + "msg=" + msg)
    }
}
