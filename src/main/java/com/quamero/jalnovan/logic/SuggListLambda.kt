package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

/** Loads the suggestion list; a missing response or a non-zero code becomes a failure carrying the message. */
class SuggListLambda(private val requestEntity: RequestEntity) {

    suspend operator fun invoke(): Result<ResponseEntity<*>> {
        val response = AppNetWork.suggList(requestEntity.headers, requestEntity.map)
        // With no response, response?.msg is null, and toString turns it into the literal failure
        // message "null".
        return if (response != null && response.code == 0) Result.success(response) else Result.failure(RuntimeException(response?.msg.toString()))
    }
}
