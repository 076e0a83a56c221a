/*
 * Pairs a string result with the waybill it belongs to.
 */
package com.quamero.jalnovan.logic.model

import com.quamero.jalnovan.entity.UWaybill

data class PicEntity(val res: String,val waybill: UWaybill)
