/*
 * Mutable waybill location record, with companion constants naming its table and columns.
 */
package com.quamero.jalnovan.entity

class LocationEntity {
    var id: Int = 0
    var createtime: String? = null
    var waybillId: String? = null
    var driverMobile: String? = null
    var locationInfo: String? = null

    companion object {

        const val TABLE_NAME = "WAYBILL_LOCATION"

        /**
         * Each column constant equals its property name; id has no constant.
         */
        const val CREATE_TIME = "createtime"
        const val WAYBILL_ID = "waybillId"
        const val DRIVER_MOBILE = "driverMobile"
        const val LOCATION_INFO = "locationInfo"
    }
}
