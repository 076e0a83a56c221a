/*
 * Gets one high-accuracy location fix from AMap, reverse-geocodes its coordinates, and hands the
 * fix, filled with province, city, district and area codes, to an OnGetLocationListener.
 * getLocation stores the listener and starts the client. onLocationChanged destroys the client
 * and, on success, passes the fix to doGeocodeSearch. The asynchronous callback set up there
 * reports onReceiveLocation or onGetLocationFail. The listener field is replaced by each
 * getLocation call.
 */
package com.quamero.jalnovan.utils

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.ServiceSettings
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.quamero.jalnovan.interface_.OnGetLocationListener

class AmapLocationUtil private constructor(val context: Context) : AMapLocationListener {

    //声明AMapLocationClient类对象
    private val mlocationClient: AMapLocationClient = AMapLocationClient(context.applicationContext)

    //声明AMapLocationClientOption对象
    private val mLocationOption: AMapLocationClientOption = AMapLocationClientOption()

    private val geocoderSearch = GeocodeSearch(context.applicationContext)

    init {
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //是否单次定位。
        mLocationOption.isOnceLocation = true
        //是否返回地址信息（默认返回地址信息）。
        mLocationOption.isNeedAddress = true
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption)
        //给定位客户端对象设置定位监听
        mlocationClient.setLocationListener(this)
    }

    private fun doGeocodeSearch(location: AMapLocation) {
        // Searches within 500 meters of the fix's latitude and longitude, using the AMap
        // coordinate system.
        val query = RegeocodeQuery(
            LatLonPoint(location.latitude, location.longitude),
            500f,
            GeocodeSearch.AMAP
        )
        ServiceSettings.updatePrivacyShow(context, true, true)
        ServiceSettings.updatePrivacyAgree(context, true)

        //异步获取逆地理编码结果。
        geocoderSearch.getFromLocationAsyn(query)
        geocoderSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {

            override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult, rCode: Int) {

                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    val province = regeocodeResult.regeocodeAddress.province
                    val city = regeocodeResult.regeocodeAddress.city
                    // Province and city are checked against separate lists, so province 广东省 with
                    // city 东莞市 puts the city name into district, while any other pair keeps the
                    // geocoder's district.
                    if (provinceList.contains(province) && cityList.contains(city)) {
                        location.district = city
                    } else {
                        location.district = regeocodeResult.regeocodeAddress.district
                    }

                    // The geocoder's values overwrite fields of the original fix, so the caller
                    // receives that same AMapLocation object, enriched.
                    location.city = city
                    location.province = province
                    location.cityCode = regeocodeResult.regeocodeAddress.cityCode
                    location.adCode = regeocodeResult.regeocodeAddress.adCode
                    myGetLocationListener?.onReceiveLocation(location)
                } else {
                    myGetLocationListener?.onGetLocationFail(rCode.toString(), "定位信息获取失败！")
                }
            }

            override fun onGeocodeSearched(geocodeResult: GeocodeResult, rCode: Int) {
            }
        })
    }

    companion object {
        val provinceList = arrayListOf("广东省", "海南省", "甘肃省")
        val cityList = arrayListOf("东莞市", "中山市", "儋州市", "嘉峪关市")

        @JvmStatic
        fun getInstance(context: Context): AmapLocationUtil {
            // The lazy delegate is a local variable, so it is evaluated within this call and its
            // synchronization covers only this call.
            val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
                AmapLocationUtil(context)
            }
            return instance
        }
    }

    private var myGetLocationListener: OnGetLocationListener? = null

    /**
     * Storing the listener first means only the latest caller receives the next result, and a
     * running client is stopped so startLocation begins a fresh request.
     */
    fun getLocation(listener: OnGetLocationListener) {
        myGetLocationListener = listener

        if (mlocationClient.isStarted) {
            mlocationClient.stopLocation()
        }
        mlocationClient.startLocation()
    }

    override fun onLocationChanged(amapLocation: AMapLocation?) {
        // Each getInstance call makes a new instance for one fix, so its client is destroyed once
        // the fix has arrived.
        mlocationClient.onDestroy()
        amapLocation?.let {
            // Without a listener the fix is dropped and no geocoding is done.
            if (myGetLocationListener == null) {
                return
            }
            // Error code 0 marks a successful fix; any other code goes to the listener together
            // with the SDK's error text.
            if (it.errorCode == 0) {
                doGeocodeSearch(it)
            } else {
                myGetLocationListener?.onGetLocationFail(
                    it.errorCode.toString(),
                    it.errorInfo
                )
            }
        }
    }
}
