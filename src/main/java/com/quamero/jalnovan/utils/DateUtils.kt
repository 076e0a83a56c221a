/*
 * Formats and parses date strings with SimpleDateFormat in the default locale and time zone, and
 * computes offsets from now with Calendar. Each method builds its own formatter, so no formatter
 * state is shared between calls.
 */
package com.quamero.jalnovan.utils

import android.text.TextUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtils {
    //    当前时间字符串
    fun getStringNowTime(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return sdf.format(Date())
    }

    fun getBetweenTime(startTime: Long, endTime: Long): Int {
        // Integer division truncates toward zero: 150000 ms apart gives 2, and a span with endTime
        // before startTime gives a negative count.
        return ((endTime - startTime) / (60 * 1000)).toInt();
    }

    //    返回两个时间相差的分钟数，解析失败返回0
    fun getBetweenTime(startTime: String?, endTime: String?): Long {
        val d1: Date
        val d2: Date
        val diff: Long
        val minutes: Long
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        try {
            // A null argument fails the !! check and, like an unparseable string, is caught below
            // so the method returns 0; two times 90 seconds apart give 1.
            d1 = sdf.parse(startTime!!)
            d2 = sdf.parse(endTime!!)
            diff = d2.time - d1.time
            minutes = diff / (1000 * 60)
            return minutes
        } catch (ex: Exception) {

        }
        return 0
    }

    /**
     * date date指定的时间格式 yyyy-MM
     */
    fun getFormatDate(date: Date): String {
        val df = SimpleDateFormat("yyyy-MM")
        return df.format(date)
    }

    /** 获取yyyy-MM-dd格式的时间
     */
    fun getTime(date: Date): String {
        val df = SimpleDateFormat("yyyy-MM-dd")
        return df.format(date)
    }

    fun getTime(): String {
        val date = Date()
        val df = SimpleDateFormat("yyyy-MM-dd")
        return df.format(date)
    }

    /**
     * 距今count天的日期
     */
    fun getDay(count: Int): String {
        val date = Date()
        val df = SimpleDateFormat("yyyy-MM-dd")
        val c = Calendar.getInstance()
        c.time = date
        // A negative count moves back in time, and Calendar carries across month and year ends.
        c.add(Calendar.DATE, count)
        return df.format(c.time)
    }

    /**
     * 距今count个月的日期
     */
    fun getMonth(count: Int): String {
        val date = Date()
        val df = SimpleDateFormat("yyyy-MM-dd")
        val c = Calendar.getInstance()
        c.time = date
        // Calendar clamps the day, so day 31 plus one month into a 30-day month yields day 30.
        c.add(Calendar.MONTH, count)
        return df.format(c.time)
    }

    fun getYear(count: Int): String {
        val date = Date()
        val df = SimpleDateFormat("yyyy-MM-dd")
        val c = Calendar.getInstance()
        c.time = date
        c.add(Calendar.YEAR, count)
        return df.format(c.time)
    }

    /**
     * 格式化时间
     */
    fun formatTime(time: String): String {
        val sdf =
            SimpleDateFormat("yyyyMMdd")
        val sdf2 =
            SimpleDateFormat("yyyy-MM-dd")

        try {
            // Turns yyyyMMdd text into the dashed form; a ParseException is printed and the method
            // returns an empty string.
            val date = sdf.parse(time)
            return sdf2.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()

        }
        return ""
    }


    fun getLicenseFormatTime(dateStr:String):String?{
        if (TextUtils.isEmpty(dateStr)) return null
        var dateFormat:String? = null
        // Only an eight-character string is split into 4, 2 and 2 characters; digits are not
        // checked, and any other length returns null.
        if (dateStr.length==8){
            val year = dateStr.substring(0,4)
            val month = dateStr.substring(4,6)
            val day = dateStr.substring(6,8)
            dateFormat = "$year-$month-$day"
        }
        return dateFormat
    }
}
