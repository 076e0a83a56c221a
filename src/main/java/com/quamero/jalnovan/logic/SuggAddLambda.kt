package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

/** Adds a suggestion; a missing response or a non-zero code becomes a failure carrying the message. */
class SuggAddLambda(private val requestEntity: RequestEntity) {

    suspend operator fun invoke(): Result<ResponseEntity<*>> {
        val response = AppNetWork.suggAdd(requestEntity.headers, requestEntity.map)
        // Success keeps the whole response, not just its data. Any code other than 0, negative
        // values included, becomes a failure.
        return if (response != null && response.code == 0) Result.success(response) else Result.failure(RuntimeException(response?.msg.toString()))
    }
}
