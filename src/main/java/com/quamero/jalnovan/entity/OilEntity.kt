package com.quamero.jalnovan.entity

/**
 *
 * Define: (加油站实体类)
 */
data class OilEntity(var id: Int = 0, var stationid: String? = null, var stationname: String? = null
        , var provincecode: String? = null, var citycode: String? = null, var areacode: String? = null
        , var lng: String? = null, var lat: String? = null, var address: String? = null
        , var isstop: Int = 0, var ishighspeed: Int = 0, var logo: String? = null, var brandName: String? = null)
