/*
 * Bundles a UDriver, its WaybillCount and a money amount, each nullable.
 */
package com.quamero.jalnovan.logic.model

import com.quamero.jalnovan.entity.UDriver

data class MyInfoResponse(val user: UDriver?,
                          val waybillCount: WaybillCount?,
                          val money: Double?)
