/*
 * Fetches an order by waybill id through AppNetWork, turning a reply with code 0 into success and
 * anything else into failure.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

/**
 * 根据运单id获取订单
 */
suspend fun repositoryGetFrontMoneyOrder(requestEntity: RequestEntity): Result<ResponseEntity<*>> {
    // A missing waybillId entry is sent as an empty string instead of failing locally.
    val waybillId = requestEntity.map["waybillId"] ?: ""

    return AppNetWork.getFrontMoneyOrder(requestEntity.headers, waybillId).let {
        if (it?.code == 0) {
            Result.success(it)
        } else {
            Result.failure(RuntimeException(it?.msg.toString()))
        }
    }
}
