/*
 * Queries push info using only the request's headers and wraps the reply in a Result that succeeds
 * only when it is non-null with code 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun queryPushInfo(entity: RequestEntity): Result<ResponseEntity<*>> {
    val headers = entity.headers
    val responseEntity = AppNetWork.queryPushInfo(headers)
    if (responseEntity != null&&responseEntity.code==0) {
        return Result.success(responseEntity)
    }else {
        // Any other code fails with the response's msg as the exception text.
        return Result.failure(RuntimeException(responseEntity?.msg.toString()))
    }
}
