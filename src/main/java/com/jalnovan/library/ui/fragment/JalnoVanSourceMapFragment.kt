/*
 * Shows open waybills near the driver on an AMap map and lets the driver grab one. After initData
 * starts the radar view, its finish callback starts a single location request. The fix places a
 * rotating position marker, a circle and a marker pinned at the screen center, then runs a radius
 * search. Every settled camera move makes the pinned marker jump and searches again around the map
 * point under it, and the results replace the waybill markers. Tapping a marker fills the bottom
 * panel and stores the waybill in cspsWaybill, which the details, grab and navigation buttons
 * read; a 401 reply or missing login data opens a re-login prompt.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.jalnovan.library.ui.fragment

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.Interpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Poi
import com.amap.api.maps.model.animation.Animation
import com.amap.api.maps.model.animation.TranslateAnimation
import com.amap.api.navi.AmapNaviPage
import com.amap.api.navi.AmapNaviParams
import com.amap.api.navi.AmapNaviType
import com.amap.api.services.core.LatLonPoint
import com.jalnovan.library.R
import com.jalnovan.library.api.Cons
import com.jalnovan.library.base.BaseMapFragment
import com.jalnovan.library.entity.CpmttDriverCar
import com.jalnovan.library.entity.CpmttDriverInfo
import com.jalnovan.library.entity.CspsWaybill
import com.jalnovan.library.entity.RxBusEvent
import com.jalnovan.library.ui.activity.CheckGoodsDetailsActivity
import com.jalnovan.library.ui.view.JalnovanSelectCarDialog
import com.jalnovan.library.ui.view.RadarView
import com.jalnovan.library.utils.CRxBus
import com.jalnovan.library.utils.RetrofitManager
import com.jalnovan.library.utils.SPreference
import com.jalnovan.library.utils.SchedulerUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import io.reactivex.functions.Consumer

import kotlin.math.sqrt

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.jetbrains.anko.alert
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 在地图上展示附近货源的 Fragment，
 * 使用 [JalnoVanSourceMapFragment.newInstance] 创建实例。
 */
class JalnoVanSourceMapFragment : BaseMapFragment(), SensorEventListener, AMapLocationListener, AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener {

    private var mapview: MapView? = null
    private var mAMap: AMap? = null
    private var mLayoutLocation: RelativeLayout? = null
    private var mLayoutBottom: LinearLayout? = null
    private var mTextStartAdrr: TextView? = null
    private var mTextStartEnd: TextView? = null
    private var mImgRight: ImageView? = null
    private var mTextMoreAddr: TextView? = null
    private var mTextFhrName: TextView? = null
    private var mTextFhrPhone: TextView? = null
    private var mTextHwmc: TextView? = null
    private var mTextPrice: TextView? = null
    private var mTextHwzl: TextView? = null
    private var mTextFbsj: TextView? = null
    private var mTextMenu: TextView? = null
    private var mTextXq: TextView? = null
    private var mTextGuide: TextView? = null
    private var mImgClose: ImageView? = null

    private var mSM: SensorManager? = null
    private var mSensor: Sensor? = null

    private var mlocationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption? = null
    /**
     * Last location fix; set in onLocationChanged and read by the location button and the circle.
     */
    private var lp: LatLonPoint? = null
    private var locationMarker: Marker? = null
    /**
     * Marker pinned to the map view's center in pixels; null until the first location fix.
     */
    private var screenMarker: Marker? = null
    /**
     * Last settled camera target, written by startJumpAnimation and used by doQD to search again
     * after a grab.
     */
    private var latLng: LatLng? = null
    /**
     * Holds only waybill markers, so removeSourceMarker can clear them without touching the
     * location or center markers.
     */
    private var markers: ArrayList<Marker> = ArrayList()

    /**
     * Waybill shown in the bottom panel; set by onMarkerClick and cleared by the close button and
     * by map taps.
     */
    private var cspsWaybill: CspsWaybill? = null
    /**
     * Waybills from the latest successful non-empty search; addMarker draws its markers from this
     * list.
     */
    private var mList: ArrayList<CspsWaybill> = ArrayList()

    private var mLayoutView: RelativeLayout? = null
    private var radarView: RadarView? = null
    private var userId: String? = null

    private var token: String? = null

    /**
     * One loading dialog instance shared by getMyCarInfo and doQD; each shows it with the same tag
     * and dismisses it in both the success and the error callback. doSearchByRadius runs without
     * it.
     */
    val loadingView = CLoadingDialogFragment.getInstance()

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    /**
     * Turns the location marker to the device heading relative to the map: the sensor azimuth
     * (values[0], in degrees) plus the camera bearing, wrapped once past 360. For example, azimuth
     * 300 and bearing 90 give 390, which is set as 30; azimuth 100 and bearing 20 give 120
     * unchanged. Before the first fix locationMarker is null and nothing turns.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        if (event != null) {
            if (event.sensor != null) {
                if (event.sensor.type === Sensor.TYPE_ORIENTATION) {
                    val x = event.values[0] + mAMap!!.cameraPosition.bearing
                    val y = 360f
                    if (x > y) {
                        locationMarker?.setRotateAngle(x - y)
                    } else {
                        locationMarker?.setRotateAngle(x)
                    }
                }
            }
        }
    }

    override fun onCameraChange(cameraPosition: CameraPosition?) {

    }

    /**
     * Runs when a pan or zoom settles. The new camera target goes to startJumpAnimation, which
     * stores it and, once the pinned marker exists, leads to a new search.
     */
    override fun onCameraChangeFinish(location: CameraPosition?) {
        startJumpAnimation(location?.target)
    }

    companion object {
        fun newInstance(): JalnoVanSourceMapFragment {
            return JalnoVanSourceMapFragment()
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_source_map
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        mLayoutLocation = view.findViewById(R.id.layout_location)
        mLayoutBottom = view.findViewById(R.id.layout_bottom)
        mLayoutView = view.findViewById(R.id.layout_radarView)
        mapview = view.findViewById(R.id.mapView)
        radarView = view.findViewById(R.id.radarView)

        initBottomView(view)

        // The MapView must receive onCreate with the saved state before its map is read; onResume,
        // onPause, onSaveInstanceState and onDestroyView forward the remaining lifecycle calls.
        mapview!!.onCreate(savedInstanceState)
        mAMap = mapview!!.map
        val uiSettings = mAMap!!.uiSettings
        uiSettings.setZoomControlsEnabled(false)
        mAMap!!.uiSettings.setLogoBottomMargin(-100)
        mAMap!!.setOnMarkerClickListener(this)
        mAMap!!.setOnMapClickListener(this)
        mSM = activity?.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        //注册方向传感器，并设置监听事件
        mSensor = mSM?.getDefaultSensor(Sensor.TYPE_ORIENTATION)
        // The listener stays registered until onDestroyView, so heading updates keep arriving
        // while the view exists.
        mSM?.registerListener(
                this, mSensor,
                SensorManager.SENSOR_DELAY_UI
        )
        // The token is read once and sent with every request. When it is empty, the prompt is
        // shown and setup stops here. The location button, the camera listener and the radar
        // listener are then never set, so no location request or search follows the radar.
        token = SPreference.getInstance(activity!!).token
        if (token.isNullOrEmpty()) {
            showMsgView("Token为空，请重新登陆！")
            return
        }

        val userinfo = SPreference.getInstance(activity!!).userinfo
        // If user info is empty or parses to null, a re-login prompt is shown. userId stays null, so
        // userId and driverId are left out of later request bodies.
        if (userinfo!!.isNotEmpty()) {
            val mInfo = GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create()
                    .fromJson(userinfo, CpmttDriverInfo::class.java)
            if (mInfo != null) {
                userId = mInfo.id
            } else {
                showMsgView("用户信息为空，请重新登陆！")
            }
        } else {
            showMsgView("用户信息为空，请重新登陆！")
        }

        // Recenters on the last fix at zoom 13; before any fix lp is null and the tap does
        // nothing.
        mLayoutLocation!!.setOnClickListener {
            if (lp != null && mAMap != null) {
                mAMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lp!!.latitude, lp!!.longitude), 13f))
            }
        }


        // From here on, every settled camera move ends in startJumpAnimation and a new radius
        // search.
        mAMap!!.setOnCameraChangeListener(this)

        /**
         * 扫描结束
         */
        radarView!!.setOnRadarListener(object : RadarView.OnRadarListener {
            override fun onRadar(process: Int) {
            }

            // When the radar scan finishes, it is hidden and the single location request starts;
            // that request is what first fills the map.
            override fun onRadarFinish() {
                setRadarStop()
                startLocation()
            }
        })


    }

    /**
     * Binds the bottom detail panel and its buttons. Each button works on cspsWaybill, the waybill
     * chosen in onMarkerClick. When that is null, for instance after the panel was closed or the
     * map tapped, the button shows a toast instead.
     */
    fun initBottomView(view: View) {
        mTextStartAdrr = view.findViewById(R.id.tv_start_addr)
        mTextStartEnd = view.findViewById(R.id.tv_end_addr)
        mImgRight = view.findViewById(R.id.img_right)
        mTextMoreAddr = view.findViewById(R.id.tv_go)
        mTextFhrName = view.findViewById(R.id.tv_fhr_name)
        mTextFhrPhone = view.findViewById(R.id.tv_fhr_phone)
        mTextHwmc = view.findViewById(R.id.tv_hwmc)
        mTextPrice = view.findViewById(R.id.tv_price)
        mTextHwzl = view.findViewById(R.id.tv_hwzl)
        mTextFbsj = view.findViewById(R.id.tv_fbsj)
        mTextMenu = view.findViewById(R.id.tv_menu)
        mTextXq = view.findViewById(R.id.tv_xq)
        mTextGuide = view.findViewById(R.id.tv_guide)
        mImgClose = view.findViewById(R.id.img_close)

        // Closing the panel also drops the selection, so later button taps see null.
        mImgClose?.setOnClickListener {
            mLayoutBottom!!.visibility = View.GONE
            cspsWaybill = null
        }

        mTextXq?.setOnClickListener {
            if (cspsWaybill == null) {
                Toast.makeText(activity!!, "运单信息为空！", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val intent = Intent(activity!!, CheckGoodsDetailsActivity::class.java)
            // The whole waybill is passed to the detail screen as the extra "entity".
            intent.putExtra("entity", cspsWaybill)
            startActivity(intent)
            activity!!.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }

        mTextMenu?.setOnClickListener {
            if (cspsWaybill == null) {
                Toast.makeText(activity!!, "运单信息为空！", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Grabbing starts by fetching the driver's car list; the waybill is carried through
            // setCarDatas and the car dialog to doQD.
            getMyCarInfo(cspsWaybill)
        }

        mTextGuide?.setOnClickListener {
            if (cspsWaybill == null) {
                Toast.makeText(activity!!, "运单信息为空！", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val cspsWaybillDestination = cspsWaybill?.cspsWaybillDestinationList?.get(0)
            val toLat = cspsWaybillDestination?.toLat
            val toLong = cspsWaybillDestination?.toLong
            val toAddr = cspsWaybillDestination?.toPlaceName

            if (TextUtils.isEmpty(toLat)) {
                Toast.makeText(activity, "到货地纬度为空！", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(toLong)) {
                Toast.makeText(activity, "到货地经度为空！", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(toAddr)) {
                Toast.makeText(activity, "到货地地址为空！", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // 路线规划终点poi信息
            val end = Poi(toAddr!!, LatLng(toLat!!.toDouble(), toLong!!.toDouble()), "")
            // Only an end point is passed, with no start and no waypoints, in driving mode.
            val mAmapNaviParams = AmapNaviParams(
                    null, null, end, AmapNaviType.DRIVER)
            mAmapNaviParams.setUseInnerVoice(true)
            mAmapNaviParams.setNeedDestroyDriveManagerInstanceWhenNaviExit(false)

            // Opens the route page with the application context, so it does not depend on this
            // fragment's activity staying alive.
            AmapNaviPage.getInstance().showRouteActivity(
                    activity!!.applicationContext, mAmapNaviParams, null)
        }
    }

    /**
     * Requests the driver record for userId. A 401 code opens the re-login prompt, and any other
     * code passes the raw body to setCarDatas together with the waybill. Reading or parsing the
     * body, or a reply without an integer code, ends in a toast of the exception message, and a
     * failed request toasts its error message.
     */
    fun getMyCarInfo(e: CspsWaybill?) {
        loadingView.showF(childFragmentManager, "getMyCarInfoView")

        val jsonObject = JSONObject()
        jsonObject.put("userId", userId)

        // If userId is null, org.json removes the key, so the body is an empty object.
        var requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())

        RetrofitManager.getService()
                .getDriverInfoById(token!!, requestBody)
                .compose(SchedulerUtils.ioToMain())
                .subscribe(Consumer {
                    loadingView.dismissAllowingStateLoss()
                    try {
                        val bodyStr = it.string()
                        Log.e("getMyCarInfo", "getMyCarInfo=" + bodyStr)

                        val respJson = JSONObject(bodyStr)
                        val code = respJson.getInt("code")

                        if (code == 401) {
                            showMsgView("token过期，请重新登陆")
                        } else {
                            setCarDatas(bodyStr, e)
                        }

                    } catch (e: Exception) {
                        if (activity != null) {
                            Toast.makeText(activity!!, e.message.toString(), Toast.LENGTH_SHORT).show()
                        }
                    }
                }, Consumer {
                    Log.e("getMyCarInfo", "getMyCarInfo=" + it.message)
                    loadingView.dismissAllowingStateLoss()
                    if (activity != null) {
                        Toast.makeText(activity!!, it.message.toString(), Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * Parses the reply again. With code 200, the data object becomes a CpmttDriverInfo, and a
     * non-empty car list opens the car dialog; an empty or missing list gives a toast and no
     * dialog. Any other code shows the server msg. Because msg is read before code is checked, a
     * reply without msg lands in the catch even when code is 200.
     */
    fun setCarDatas(bodyStr: String, e: CspsWaybill?) {
        try {
            val respJson = JSONObject(bodyStr)
            val code = respJson.getInt("code")
            val msg = respJson.getString("msg")
            if (code == 200) {
                val jsonObject = respJson.getJSONObject("data")
                val infoStr = jsonObject.toString()
                if (infoStr.isNotEmpty()) {
                    val mInfo = GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .create()
                            .fromJson(jsonObject.toString(), CpmttDriverInfo::class.java)
                    if (mInfo != null) {
                        val cars = mInfo.cpmttDriverCarList
                        if (cars != null && cars.size > 0) {
                            showSelectCarView(cars, e)
                        } else {
                            if (activity != null) {
                                Toast.makeText(activity!!, "银行卡信息为空！请绑定银行卡", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            } else {
                if (activity != null) {
                    Toast.makeText(activity!!, msg, Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            if (activity != null) {
                Toast.makeText(activity!!, e.message.toString(), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Shows the car picker. Picking a car submits the grab for the waybill captured here, with
     * that car's id. The listener is attached after show is called.
     */
    fun showSelectCarView(cardList: ArrayList<CpmttDriverCar>, uWaybill: CspsWaybill?) {
        val dialog = JalnovanSelectCarDialog.getInstance(cardList)
        dialog.show(childFragmentManager, "SelectCarDialogView")
        dialog.setOnSelectListener(object : JalnovanSelectCarDialog.OnSelectListener {
            override fun onSelect(pos: Int, entity: CpmttDriverCar) {
                doQD(uWaybill, entity.id)
            }
        })
    }


    /**
     * Posts userId, waybillId and chooseCarId to the grab endpoint; org.json leaves any null value
     * out of the body.
     */
    fun doQD(uWaybill: CspsWaybill?, chooseCarId: String?) {
        loadingView.showF(childFragmentManager, "getMyCarInfoView")

        val jsonObject = JSONObject()
        jsonObject.put("userId", userId)
        jsonObject.put("waybillId", uWaybill?.id)
        jsonObject.put("chooseCarId", chooseCarId)
        Log.e("snatchWaybill", "snatchWaybill===" + jsonObject.toString())

        var requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())

        RetrofitManager.getService()
                .snatchWaybill(token!!, requestBody)
                .compose(SchedulerUtils.ioToMain())
                .subscribe(Consumer {
                    loadingView.dismissAllowingStateLoss()
                    try {
                        val bodyStr = it.string()
                        Log.e("beginWaybill", "beginWaybill==" + bodyStr)
                        val respJson = JSONObject(bodyStr)
                        val code = respJson.getInt("code")
                        if (code == 401) {
                            showMsgView("Token过期，请重新登陆！")
                        } else {
                            val respJson = JSONObject(bodyStr)
                            val code = respJson.getInt("code")
                            val msg = respJson.getString("msg")
                            // On 200 the same RxBusEvent object is sent twice, with its type
                            // switched in between: first to refresh the waybill count, then the
                            // unfinished list. Afterwards the panel is hidden and the search
                            // reruns around latLng, the last settled camera target.
                            if (code == 200) {
                                Toast.makeText(activity!!, "抢单成功！", Toast.LENGTH_SHORT).show()
                                val rxBusEvent = RxBusEvent()
                                //发送更新运单总数
                                rxBusEvent.type = RxBusEvent.Event.WAYBILL_COUNT_REFRASH
                                CRxBus.getInstance().send(rxBusEvent)
                                //运单列表未完成刷新
                                rxBusEvent.type = RxBusEvent.Event.WAYBILL_UNDOWN_REFRASH
                                CRxBus.getInstance().send(rxBusEvent)
                                mLayoutBottom!!.visibility = View.GONE
                                doSearchByRadius(latLng)

                            } else {
                                Toast.makeText(activity!!, msg, Toast.LENGTH_SHORT).show()
                            }
                        }

                    } catch (e: Exception) {
                        Toast.makeText(activity!!, e.message.toString(), Toast.LENGTH_SHORT).show()
                    }
                }, Consumer {
                    Log.e("beginWaybill", "beginWaybill==" + it.message)
                    loadingView.dismissAllowingStateLoss()
                    Toast.makeText(activity!!, it.message.toString(), Toast.LENGTH_SHORT).show()
                })
    }

    /**
     * Stops the radar and hides both it and its container; called from onRadarFinish.
     */
    fun setRadarStop() {
        radarView!!.stop()
        radarView!!.visibility = View.GONE
        mLayoutView!!.visibility = View.GONE
    }

    /**
     * Each marker added in addMarker carries its waybill in object, which the cast reads back. The
     * panel shows the origin city and area, the first destination, the consignor, the goods, the
     * driver income, the count and the creation date, and the grab button label is reset on each
     * tap.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        val e = (marker?.`object`) as CspsWaybill
        cspsWaybill = e
        val toList = e.cspsWaybillDestinationList!!
        val item = toList.get(0)

        // The more-addresses arrow and text appear only with two or more destinations; the panel
        // itself lists only the first.
        if (toList.size > 1) {
            mImgRight?.visibility = View.VISIBLE
            mTextMoreAddr?.visibility = View.VISIBLE
        } else {
            mImgRight?.visibility = View.GONE
            mTextMoreAddr?.visibility = View.GONE
        }
        mTextStartAdrr?.text = e.fromCity + "-" + e.fromArea
        mTextStartEnd?.text = item.toCity + "-" + item.toArea
        mTextFhrName?.text = e.consignorName
        mTextFhrPhone?.text = e.consignorPhone
        mTextHwmc?.text = e.goodsName
        mTextPrice?.text = e.driverIncomeTotalFinal
        mTextHwzl?.text = e.goodsCount
        mTextFbsj?.text = e.createDate

        val status = e.stauts!!
        status.toInt()
        mTextMenu?.text = "抢单"

        mLayoutBottom!!.visibility = View.VISIBLE
        // Returning true marks the click as handled by this listener, so the map skips its own
        // default marker handling.
        return true

    }

    /**
     * Tapping empty map hides the panel and clears the selection, the same as the close button.
     */
    override fun onMapClick(p0: LatLng?) {
        mLayoutBottom!!.visibility = View.GONE
        cspsWaybill = null
    }

    /**
     * Starts the radar scan; everything else on the map waits for the finish callback set in
     * initView.
     */
    override fun initData() {
        radarView!!.start()
    }

    /**
     * Rounds dp to pixels by adding 0.5 before truncating. With density 2.0, 125dp gives 250.5,
     * which becomes 250 px.
     */
    private fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }


    // 屏幕中心标记的跳动动画，结束后按标记原位置搜索货源
    fun startJumpAnimation(latLng: LatLng?) {

        // Stored for doQD, which searches around this camera target after a grab; a null camera
        // position stores null.
        this.latLng = latLng

        // screenMarker exists only after the first location fix, so camera moves before then only
        // log and trigger no search.
        if (screenMarker != null) {
            // Because the marker is pinned to screen pixels, position reports the map point
            // currently under it. That point becomes the search center once the jump ends.
            val oldValue = screenMarker!!.position
            val startPoint = mAMap!!.projection.toScreenLocation(oldValue)
            // The jump target is the point 125dp straight above the marker on screen, converted
            // back to map coordinates for TranslateAnimation.
            startPoint.y -= dip2px(
                    activity!!, 125f
            )
            val endLatLng = mAMap!!.projection.fromScreenLocation(
                    startPoint
            )
            val translateAnimation = TranslateAnimation(endLatLng)
            // Maps time 0..1 to the fraction of the way toward endLatLng. The marker rises to half
            // the offset and lands back at its start: x=0 gives 0, x=0.25 gives 0.375, x=0.5 gives
            // 0.5, x=0.75 gives about 0.067, and x=1 gives 0.
            translateAnimation.setInterpolator(object : Interpolator {
                override fun getInterpolation(x: Float): Float {
                    return if (x <= 0.5) {
                        (0.5f
                                - 2 * (0.5 - x) * (0.5 - x)).toFloat()
                    } else {
                        (0.5f - sqrt(
                                ((x - 0.5f) * (1.5f - x)).toDouble()
                        )).toFloat()
                    }
                }
            })
            // 600 ms covers the whole rise and fall.
            translateAnimation.setDuration(600)
            screenMarker!!.setAnimation(translateAnimation)
            screenMarker!!.startAnimation()

            // The end listener is attached after startAnimation. When it fires, the search runs
            // around oldValue, the position captured before the animation started.
            screenMarker!!.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart() {
                }

                override fun onAnimationEnd() {
                    doSearchByRadius(oldValue)
                }
            })
        } else {
            Log.e("amap", "screenMarker is null")
        }
    }


    /**
     * Searches published waybills within Cons.SOURCE_DISTANCE, sent as a string, around the given
     * point, together with the driver id; null coordinates or a null userId drop those keys. A 401
     * opens the re-login prompt. A 200 with a non-empty data.list replaces mList and redraws the
     * markers, while an empty list only removes the old markers and leaves mList unchanged. Other
     * codes and exceptions show a toast.
     */
    fun doSearchByRadius(latLng: LatLng?) {
        val jsonObject = JSONObject()
        jsonObject.put("latitude", latLng?.latitude)
        jsonObject.put("longitude", latLng?.longitude)
        jsonObject.put("distance", Cons.SOURCE_DISTANCE.toString())
        jsonObject.put("driverId", userId)
        Log.e("doSearchByRadius", "doSearchByRadius===" + jsonObject.toString())

        var requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())

        RetrofitManager.getService()
                .getPublishWaybillListWithPoint(token!!, requestBody)
                .compose(SchedulerUtils.ioToMain())
                .subscribe(Consumer {
                    try {
                        val bodyStr = it.string()
                        Log.e("WithPoint", "WithPoint==" + bodyStr)
                        val respJson = JSONObject(bodyStr)
                        val code = respJson.getInt("code")
                        if (code == 401) {
                            showMsgView("Token过期，请重新登陆！")
                        } else {
                            val respJson = JSONObject(bodyStr)
                            val code = respJson.getInt("code")
                            val msg = respJson.getString("msg")
                            if (code == 200) {
                                val data = respJson.getJSONObject("data")
                                val waybillA = data.getJSONArray("list")
                                if (waybillA.length() > 0) {
                                    mList.clear()
                                    setDatas(waybillA)
                                } else {
                                    removeSourceMarker()
                                }
                            } else {
                                if (activity != null) {
                                    Toast.makeText(activity!!, msg, Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        if (activity != null) {
                            Toast.makeText(activity!!, e.message.toString(), Toast.LENGTH_SHORT).show()
                        }
                    }
                }, Consumer {
                    Log.e("WithPoint", "WithPoint==" + it.message)
                    if (activity != null) {
                        Toast.makeText(activity!!, it.message.toString(), Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * Each array element is read with getString, which gives an object's JSON text, and Gson
     * parses it into a CspsWaybill. The parsed list is appended to mList. doSearchByRadius clears
     * mList first, so it holds only the latest results. An empty array gives the empty range 0..-1
     * and no markers.
     */
    fun setDatas(waybillA: JSONArray) {
        val s = ArrayList<CspsWaybill>()
        val length = waybillA.length()
        for (i in 0..(length - 1)) {
            val waybill = waybillA.getString(i)
            val e = Gson().fromJson(waybill, CspsWaybill::class.java)
            s.add(e)
        }
        mList.addAll(s)
        if (mList.size > 0) {
            addMarker()
        }
    }

    /**
     * Redraws every waybill marker from mList, removing the old ones first so repeated searches do
     * not stack markers. Each marker keeps its waybill in object for onMarkerClick and is tracked
     * in markers so removeSourceMarker can clear it.
     */
    fun addMarker() {
        removeSourceMarker()
        for (item in mList.indices) {
            try {
                val e = mList[item]
                // A waybill whose coordinates are missing or do not parse as numbers gets no
                // marker, and the loop carries on with the rest.
                val lat = e.fromLat?.toDouble() ?: continue
                val lon = e.fromLong?.toDouble() ?: continue
                val latLng = LatLng(lat, lon)

                // The icon bitmap is decoded from resources once for each marker.
                val option = MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.mipmap.img_hyxx_red))).position(latLng)
                val marker = mAMap?.addMarker(option)
                marker?.`object` = e
                markers.add(marker!!)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Removes only the waybill markers listed in markers; the location marker, the circle and the
     * pinned center marker stay.
     */
    fun removeSourceMarker() {
        for (item in markers) {
            item.remove()
        }
        markers.clear()
    }

    /**
     * Creates a new location client on each call; the single fix arrives in onLocationChanged.
     */
    fun startLocation() {
        mlocationClient = AMapLocationClient(activity)
        mLocationOption = AMapLocationClientOption()
        mlocationClient?.setLocationListener(this)
        //设置定位模式为高精度模式
        mLocationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //true表示只定位一次
        mLocationOption?.isOnceLocation = true
        //设置定位参数
        mlocationClient?.setLocationOption(mLocationOption)
        mlocationClient?.startLocation()
    }


    /**
     * An errorCode of 0 means a fix; other codes are only logged, leaving the map empty. On a fix,
     * the location marker and a circle of Cons.CIRCLE_RADIUS meters are drawn and the center
     * marker is pinned. Then the camera moves to the fix at zoom 13 and the first search runs
     * there. Each fix adds a new marker and circle without removing earlier ones.
     */
    override fun onLocationChanged(location: AMapLocation?) {
        if (location != null) {
            if (location.errorCode == 0) {
                val curLatlng = LatLng(location.latitude, location.longitude)
                lp = LatLonPoint(location.latitude, location.longitude)

                locationMarker = mAMap?.addMarker(MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.mipmap.navi_map_gps_locked))).position(curLatlng))
                locationMarker!!.showInfoWindow()

                if (mAMap != null) {
                    mAMap!!.addCircle(CircleOptions().center(LatLng(lp!!.latitude, lp!!.longitude)).radius(Cons.CIRCLE_RADIUS.toDouble()).fillColor(Color.argb(45, 1, 1, 1)).strokeWidth(0f))
                }
                // The center marker is pinned before the camera moves, from the current camera
                // target, whose screen location is the middle of the map view.
                addMarkerInScreenCenter()

                if (mAMap != null) {
                    mAMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatlng, 13f))
                }

                doSearchByRadius(curLatlng)

            } else {
                Log.e("AmapErr", "定位失败," + location.errorCode + ": " + location.errorInfo)
            }
        }
    }

    /**
     * Fixes the marker at the pixel location of the camera target. Its map position then changes
     * with each pan, and startJumpAnimation reads that position.
     */
    private fun addMarkerInScreenCenter() {
        val screenPosition = mAMap!!.cameraPosition.target
        //设置Marker在屏幕上,不跟随地图移动
        val point = mAMap!!.projection.toScreenLocation(screenPosition)
        val option = MarkerOptions().anchor(0.5f, 0.5f).icon(
                BitmapDescriptorFactory.fromResource(
                        R.mipmap.img_location_red
                )
        )
        screenMarker = mAMap!!.addMarker(option)
        screenMarker!!.setPositionByPixels(point.x, point.y)
    }

    override fun onResume() {
        super.onResume()
        mapview?.onResume()
        // The panel is hidden on every resume, but cspsWaybill keeps the last selection.
        mLayoutBottom!!.visibility = View.GONE
    }

    override fun onPause() {
        super.onPause()
        mapview?.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapview?.onSaveInstanceState(outState)
    }

    /**
     * Releases the sensor listener first, then the location client (stopped, destroyed and
     * cleared), then the map view, all before the base class teardown.
     */
    override fun onDestroyView() {
        mSM?.unregisterListener(this)
        mlocationClient?.stopLocation()
        mlocationClient?.onDestroy()
        mlocationClient = null
        mapview!!.onDestroy()
        super.onDestroyView()
    }

    /**
     * Shared prompt for missing login data and 401 replies. Confirming clears the stored token,
     * userId and userinfo, opens the /app/login route and finishes the host activity. Cancelling
     * only closes the dialog and leaves this screen as it is.
     */
    private fun showMsgView(msg: String) {
        val alert = activity!!.alert(msg, "提示") {
            positiveButton(android.R.string.yes) {
                SPreference.getInstance(activity!!).token = null
                SPreference.getInstance(activity!!).userId = null
                SPreference.getInstance(activity!!).userinfo = null

                ARouter.getInstance().build("/app/login").navigation()
                activity!!.finish()

            }
            negativeButton(android.R.string.no) {

            }
        }
        alert.show()
    }

}
