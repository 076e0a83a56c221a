/*
 * Row shape for a table of waybill reminders: waybill id, driver mobile, origin and destination
 * place names, and a creation time.
 */
package com.quamero.jalnovan.entity

class WaybillRemind {
    /**
     * Each column constant except TABLE_NAME holds the exact name of the property it pairs with
     * below. The id property has no constant.
     */
    companion object{
        const val TABLE_NAME="WAYBILL_REMIND"
        const val WAYBILL_ID="waybillId"
        const val DRIVER_MOBILE="driverMobile"
        const val FROM_PROVINCE="fromprovince"
        const val FROM_CITY="fromcity"
        const val FROM_AREA="fromarea"
        const val TO_PROVINCE="toprovince"
        const val TO_CITY="tocity"
        const val TO_AREA="toarea"
        const val CREATE_TIME="createtime"
    }

    var id:Int=0
    var waybillId:String? = null
    var driverMobile:String?=null
    var fromprovince:String?=null
    var fromcity:String?=null
    var fromarea:String?=null
    var toprovince:String?=null
    var tocity:String?=null
    var toarea:String?=null
    var createtime:String?=null
}
