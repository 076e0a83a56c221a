/*
 * Requests the waybill total by sending only the request headers, without the map; a null reply or
 * nonzero code yields a failed Result.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun totalRes(entity: RequestEntity): Result<ResponseEntity<*>> {
    val responseEntity = AppNetWork.waybillTotal(entity.headers)
    return if (responseEntity == null || responseEntity.code != 0) Result.failure(
        RuntimeException(responseEntity?.msg.toString())
    ) else Result.success(responseEntity)
}
