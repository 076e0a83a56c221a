/*
 * Builds a signed HTTPS link for a driver from fixed parameters, the driver's name and mobile, and
 * the current time in milliseconds. getSignUrl joins the fields into a canonical string, appends
 * the secret, hashes the result with md5, and adds the digest as the sign parameter of the query.
 */
package com.quamero.jalnovan.utils

import android.util.Log
import com.quamero.jalnovan.entity.UDriver
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Date

object SafetyEduUtils {
    fun getSignUrl(driver: UDriver): String {
        val ts =Date().time.toString()
        val cc = "__0"
        val tid = "61"
        val pt = "01"
        val vt = "02"
        val public_key = "YOUR_SAFETY_EDU_SECRET"
        val clazz_cate = "0302"
        // The signed string uses exactly this field order and URL-encoding, and _ver and _t from
        // the query are not part of it, so any change here alters sign.
        val s1 = "cc=" + URLEncoder.encode(cc, "UTF-8") +
                "&name=" + URLEncoder.encode(driver.drivername, "UTF-8") +
                "&tid=" + URLEncoder.encode(tid, "UTF-8") +
                "&ts=" + URLEncoder.encode(ts, "UTF-8") +
                "&username=" + URLEncoder.encode(driver.mobile, "UTF-8") +
                "&pt=" + URLEncoder.encode(pt, "UTF-8") +
                "&vt=" + URLEncoder.encode(vt, "UTF-8") +
                "&clazz_cate=" + URLEncoder.encode(clazz_cate, "UTF-8")
        Log.d("signStr s1", "s1 length =${s1.length}")
        val signStr = SafetyEduUtils.md5("$s1&secret=$public_key")
        Log.d("signStr", "signStr length =${signStr.length}")
        // ts is read only once above, so the query carries the same timestamp that was signed.
        var queryStr =
            "?_ver=2&_t=4&cc=$cc&name=" + URLEncoder.encode(
                driver.drivername,
                "UTF-8"
            ) +
                    "&username=" + URLEncoder.encode(driver.mobile, "UTF-8") +
                    "&tid=$tid&ts=$ts&pt=" + URLEncoder.encode(pt, "UTF-8") +
                    "&vt=" + URLEncoder.encode(vt, "UTF-8") +
                    "&clazz_cate=" + URLEncoder.encode(clazz_cate, "UTF-8") +
                    "&sign=$signStr"
        return "https://mb.anjia365.com/c$queryStr"
    }


    fun md5(content: String): String {
        val digest = MessageDigest.getInstance("MD5")
        // 摘要计算
        val data = digest.digest(content.toByteArray())
        // 十六进制字符串表示
        val sb = StringBuilder(data.size * 2)
        // Each byte becomes two lowercase hex digits. 0x0A gives "a", which is padded to "0a". -1
        // widens to "ffffffff", is also prefixed because it is below 0x10, and keeping the last
        // two characters yields "ff".
        for (b in data) {
            val str = Integer.toHexString(b.toInt())
            var hex = str
            if (b < 0x10) hex =
                "0$str" // 对于小于0x10(即16)的数，由于十六进制只有一位(即：1~F)，因此，需要在前面补0
            hex = hex.substring(hex.length - 2) // 只取最后两位
            sb.append(hex)
        }
        return sb.toString()
    }
}
