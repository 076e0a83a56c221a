package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

/** Loads a page of tasks; a missing response or a non-zero code becomes a failure carrying the message. */
class TaskPageLambda(private val requestEntity: RequestEntity) {

    suspend operator fun invoke(): Result<ResponseEntity<*>> {
        val response = AppNetWork.taskPage(requestEntity.headers, requestEntity.map)
        // Only code 0 succeeds. The success value holds the full response, so callers unwrap its
        // payload themselves.
        return if (response != null && response.code == 0) Result.success(response) else Result.failure(RuntimeException(response?.msg.toString()))
    }
}
