package com.quamero.jalnovan.utils

/**
 * 车辆信息代码表：车辆分类（GA 802 车辆类型代码）、车牌类型（号牌种类/车牌颜色代码）、承运人类型，
 * 在界面文字与提交给服务端的代码之间互查。
 */
class CarInfoUtils private constructor() {

    /** 车辆分类：代码 -> 名称 */
    private val clfl = linkedMapOf(
        "Q11" to "重型半挂牵引车",
        "H11" to "重型栏板货车",
        "H12" to "重型厢式货车",
        "H22" to "中型厢式货车",
        "H32" to "轻型厢式货车"
    )

    /** 车牌类型：代码 -> 名称 */
    private val cplx = linkedMapOf(
        "01" to "大型汽车号牌",
        "1" to "蓝色",
        "2" to "黄色",
        "93" to "黄绿色",
        "94" to "渐变绿色"
    )

    /** 承运人类型：1 个人司机，2 车队司机 */
    private val personalType = linkedMapOf(
        1 to "个人司机",
        2 to "车队司机"
    )

    fun getFlById(id: String?): String? = clfl[id]

    fun getLxById(id: String?): String? = cplx[id]

    fun getFlIdByValue(value: String?): String? = clfl.entries.firstOrNull { it.value == value }?.key

    fun getLxIdByValue(value: String?): String? = cplx.entries.firstOrNull { it.value == value }?.key

    fun getPersonalType(value: String?): Int? = personalType.entries.firstOrNull { it.value == value }?.key

    companion object {
        /** Kotlin callers read both CarInfoUtils.instance and CarInfoUtils.getInstance(). */
        @get:JvmName("instance")
        val instance: CarInfoUtils by lazy { CarInfoUtils() }

        @JvmStatic
        fun getInstance(): CarInfoUtils = instance
    }
}
