/*
 * Wraps one suspend network call in a Result, so callers get the response on success or an
 * exception carrying the server message otherwise.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

/**
 * 调用 healthyValid 接口，code 为 0 时返回成功
 */
class RepositoryHealthyValid(private val request: RequestEntity) {
    suspend operator fun invoke(): Result<ResponseEntity<*>> {
        val response = AppNetWork.healthyValid(request.headers, request.map)
        // A null response and any nonzero code both count as failure.
        return if (response != null && response.code == 0) {
            Result.success(response)
        } else {
            Result.failure(RuntimeException(response?.msg.toString()))
        }
    }
}
