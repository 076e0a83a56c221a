/*
 * Holds one app message record; every field has a default, so it can be built without arguments.
 */
package com.quamero.jalnovan.entity

data class AppMsgEntity(
    var id: Int = 0,
    var drivermobile: String? = null,
    var evecontent: String? = null,
    var evetitle: String? = null,
    var createtime: String? = null,
    var msgtype: Int = 0,
    var readstatus: Int = 0,
    var waybillOtherId: Long? = null
)
