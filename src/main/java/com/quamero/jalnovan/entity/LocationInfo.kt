package com.quamero.jalnovan.entity

/**
 * 定位信息
 */
data class LocationInfo(
    /**
     * 纬度
     */
    var lat: String? = null,

    /**
     * 经度
     */
    var lon: String? = null,

    /**
     * 地址
     */
    var addr: String? = null,

    /**
     * 定位时间
     */
    var time: String? = null


)
