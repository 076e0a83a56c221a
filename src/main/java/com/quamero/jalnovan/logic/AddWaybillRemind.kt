/*
 * Hands the waybill to Repository.addWaybillRemindInfo and returns nothing to the caller.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.entity.UWaybill

suspend fun addWaybillRemind( waybill: UWaybill){
    Repository.addWaybillRemindInfo(waybill)

}
