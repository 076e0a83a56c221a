package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

/** Loads the source detail; a missing response or a non-zero code becomes a failure carrying the message. */
class SourceDetailLambda(private val requestEntity: RequestEntity) {

    suspend operator fun invoke(): Result<ResponseEntity<*>> {
        val response = AppNetWork.sourceDetail(requestEntity.headers, requestEntity.map)
        // Only code 0 succeeds. A missing response or a null msg gives the message "null", because
        // toString accepts a null receiver.
        return if (response != null && response.code == 0) Result.success(response) else Result.failure(RuntimeException(response?.msg.toString()))
    }
}
