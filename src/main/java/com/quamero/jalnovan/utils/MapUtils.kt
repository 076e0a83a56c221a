/*
 * Sends a route destination to one of three external map apps through URI intents, converts
 * coordinates with the AMap location SDK, and checks whether a package is installed. Callers are
 * expected to check isInstalled with the matching package-name field before calling a goTo method.
 * Each goTo method calls startActivity with no check that anything can handle the URI. The three
 * URIs have different shapes but each includes the destination name, the latitude and longitude,
 * and this app's package as the source.
 */
package com.quamero.jalnovan.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.text.TextUtils

import com.amap.api.location.CoordinateConverter
import com.amap.api.location.DPoint

object MapUtils {
    /**
     *
     * 百度地图包名
     */
    var BAIDU_MAP = "com.baidu.BaiduMap"

    /**
     *
     * 腾讯地图包名
     */
    var TENXUN_MAP = "com.tencent.map"

    /**
     *
     * 高德地图包名
     */
    var GAODE_MAP = "com.autonavi.minimap"
    /**
     * Sent as the source, referer or src parameter in every route URI to identify the calling app.
     */
    private const val pckName = "com.quamero.jalnovan"

    /**
     * 坐标转换(源坐标类型为百度坐标)
     */
    fun converterToBaidu(context: Context, sourceLatLng: DPoint): DPoint {
        // The source type is set to BAIDU and the point is given before convert(), which returns
        // it in the coordinate system the AMap SDK converts into.
        val converter = CoordinateConverter(context)
        converter.from(CoordinateConverter.CoordType.BAIDU)
        converter.coord(sourceLatLng)
        return converter.convert()
    }

    /**
     * 跳转高德地图
     */
    fun goToAmap(context: Context, dlat: String?, dlon: String?, dName: String?) {
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        intent.addCategory("android.intent.category.DEFAULT")
        // Only dName is URI-encoded; dlat and dlon are appended as they are, so a null turns into
        // the text "null".
        val uri: Uri = Uri.parse(StringBuffer()
            .append("amapuri://route/plan/?sourceApplication=")
            .append(pckName)
            .append("&dlat=")
            .append(dlat)
            .append("&dlon=")
            .append(dlon)
            .append("&dname=")
            .append(Uri.encode(dName))
            .append("&dev=0")
            .append("&t=0").toString())
        intent.data = uri
        context.startActivity(intent)
    }

    /**
     * 跳转百度地图
     */
    fun goToBaidu(context: Context, dlat: String?, dlon: String?, dName: String?) {
        // The destination puts the name and the latlng in one parameter separated by "|", and
        // bd09ll tells the app the coordinates are Baidu latitude and longitude.
        val uri: Uri = Uri.parse(StringBuffer()
            .append("baidumap://map/direction?mode=driving")
            .append("&destination=")
            .append("name:${Uri.encode(dName)}|")
            .append("latlng:$dlat,$dlon")
            .append("&coord_type=")
            .append("bd09ll")
            .append("&src=")
            .append(pckName).toString())

        // No action is set, so the intent is resolved from its data URI alone.
        val intent = Intent()
        intent.data = uri
        context.startActivity(intent)
    }

    /**
     * 跳转腾讯地图
     */
    fun goToTenCent(context: Context, dlat: String?, dlon: String?, dName: String?) {
        val uri = Uri.parse(StringBuffer()
            .append("qqmap://map/routeplan?type=drive")
            .append("&to=")
            .append(Uri.encode(dName))
            .append("&tocoord=")
            .append("$dlat,$dlon")
            .append("&referer=")
            .append(pckName).toString())

        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        intent.addCategory("android.intent.category.DEFAULT")
        intent.data = uri
        context.startActivity(intent)
    }

    /**
     * 通过包名判断是否有安装某三方地图
     */
    fun isInstalled(context: Context, packageName: String): Boolean {
        // An empty or null-like package name returns false without querying the package manager.
        return if (TextUtils.isEmpty(packageName)) {
            false
        } else {
            val installedApplications =
                context.packageManager.getInstalledApplications(0)
            var app: ApplicationInfo
            val iterator = installedApplications.iterator()
            // Linear scan that returns false as soon as the list runs out and leaves the loop only
            // on an exact package-name match, which yields true.
            do {
                if (!iterator.hasNext()) {
                    return false
                }
                app = iterator.next()
            } while (packageName != app.packageName)
            true
        }
    }
}
