package com.jalnovan.library.entity

import java.io.Serializable

/**
 * A filling station of the oil list (JSON "results" items); passed to the details screen as an
 * extra, so it is Serializable.
 */
class OilEntity(var id: Int = 0, var stationid: String? = null, var stationname: String? = null,
                var provincecode: String? = null, var citycode: String? = null, var areacode: String? = null,
                var lng: String? = null, var lat: String? = null, var address: String? = null,
                var isstop: Int = 0, var ishighspeed: Int = 0, var logo: String? = null,
                var brandName: String? = null) : Serializable
