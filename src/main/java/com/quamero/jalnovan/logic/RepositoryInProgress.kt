/*
 * Sends only the request headers to the in-progress endpoint, ignoring the parameter map, and
 * turns the reply into a Result.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

/**
 * 调用 inProgress 接口（仅请求头），code 为 0 时返回成功
 */
class RepositoryInProgress(private val request: RequestEntity) {
    suspend operator fun invoke(): Result<ResponseEntity<*>> {
        // Exceptions thrown by this call are not caught here and reach the caller.
        val response = AppNetWork.inProgress(request.headers)
        return if (response != null && response.code == 0) {
            Result.success(response)
        } else {
            Result.failure(RuntimeException(response?.msg.toString()))
        }
    }
}
