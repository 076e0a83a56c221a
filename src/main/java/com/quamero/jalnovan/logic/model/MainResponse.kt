/*
 * Groups a user, alctList entries, a top message and waybill counts, any of which may be null.
 */
package com.quamero.jalnovan.logic.model

import com.quamero.jalnovan.entity.UDriver

data class MainResponse(
    val user: UDriver?,
    val alctList: List<AlctEntity>?,
    val topMsg:TopMsg?,
    val waybillCount: WaybillCount?
)
