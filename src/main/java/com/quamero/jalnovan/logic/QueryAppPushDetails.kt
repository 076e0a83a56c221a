/*
 * Passes the request's headers and map to the push-details call and returns a Result that succeeds
 * only for a non-null response with code 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun queryAppPushDetails(entity: RequestEntity): Result<ResponseEntity<*>> {
    val headers = entity.headers
    val map = entity.map
    val responseEntity = AppNetWork.queryAppPushDetails(headers,map)
    if (responseEntity != null&&responseEntity.code==0) {
        return Result.success(responseEntity)
    }else {
        // A null response produces the message text "null".
        return Result.failure(RuntimeException(responseEntity?.msg.toString()))
    }
}
