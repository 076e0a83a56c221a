package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

/** Takes a waybill; a missing response or a non-zero code becomes a failure carrying the message. */
class TakeWaybillLambda(private val requestEntity: RequestEntity) {

    suspend operator fun invoke(): Result<ResponseEntity<*>> {
        val response = AppNetWork.takeWaybill(requestEntity.headers, requestEntity.map)
        // A non-zero code is wrapped as a failure, so callers read the server's msg from
        // exceptionOrNull().
        return if (response != null && response.code == 0) Result.success(response) else Result.failure(RuntimeException(response?.msg.toString()))
    }
}
