/*
 * Deletes a waybill's reminder information by passing it to Repository.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.entity.UWaybill

suspend fun delWaybillRemind(wayBill: UWaybill) {
    Repository.delWaybillRemindInfo(wayBill)
}
