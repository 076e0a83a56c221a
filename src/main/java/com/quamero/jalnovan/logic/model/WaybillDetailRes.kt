/*
 * Pairs an ableModify flag with a waybill that may be null, so callers must check it.
 */
package com.quamero.jalnovan.logic.model

import com.quamero.jalnovan.entity.UWaybill

data class WaybillDetailRes(val ableModify: Boolean, val waybill: UWaybill?)
