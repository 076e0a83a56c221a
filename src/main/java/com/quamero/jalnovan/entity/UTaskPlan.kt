/*
 * Read-only record of a task plan: parties and contacts, goods, vehicle needs, quantities, prices
 * and tax, plus origin and destination addresses. Every property is a val set to null and there is
 * no constructor, so Kotlin code never assigns a value here. Any non-null value has to be written
 * by something that sets fields directly, such as reflection.
 */
package com.quamero.jalnovan.entity

import java.time.LocalDateTime

class UTaskPlan {
    val businesstype: Int? = null
    val carlength: String? = null
    val carload: String? = null
    val companyid: Long? = null
    val companyname: String? = null
    val consigneename: String? = null
    val consigneephone: String? = null
    val contractnum: String? = null
    val createtime: String? = null
    val customername: String? = null
    val diffUnitValue: Int? = null
    val drivepullprice: Double? = null
    /**
     * The start and end times are LocalDateTime, while createtime and estimatedtime stay raw
     * strings. So only these two are parsed on the way in.
     */
    val endtime: LocalDateTime? = null
    val estimatedtime: String? = null
    /**
     * Each end of the route has province, city and area names, each paired with an id, plus
     * latitude and longitude kept as strings.
     */
    val fromarea: String? = null
    val fromareaid: String? = null
    val fromcity: String? = null
    val fromcityid: String? = null
    val fromlat: String? = null
    val fromlocation: String? = null
    val fromlong: String? = null
    val fromprovince: String? = null
    val fromprovinceid: String? = null
    val goodid: Int? = null
    val goodname: String? = null
    val goodsUnitValue: Double? = null
    val goodsdescribe: String? = null
    val goodsname: String? = null
    val hwjz: String? = null
    val id: Long? = null
    val ordertype: Int? = null
    val planid: Int? = null
    val publicType: Int? = null
    val publisherid: Long? = null
    val remarks: String? = null
    val shippername: String? = null
    val shipperphone: String? = null
    val starttime: LocalDateTime? = null
    val status: Int? = null
    /**
     * Total quantity and the remaining quantity are both Double, so they can be fractional in the
     * unit named by taskunit.
     */
    val tasknum: Double? = null
    val taskprice: Double? = null
    val tasksurplusnum: Double? = null
    val taskunit: String? = null
    val tax: Double? = null
    val toarea: String? = null
    val toareaid: String? = null
    val tocity: String? = null
    val tocityid: String? = null
    val tolat: String? = null
    val tolocation: String? = null
    val tolong: String? = null
    val toprovince: String? = null
    val toprovinceid: String? = null
}
