/*
 * Fetches the helper list with one suspend call built from the request's headers and parameter
 * map, and turns the reply into a Result.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

/**
 * 获取 helper 列表，code 为 0 时返回成功
 */
class RepositoryHelperList(private val request: RequestEntity) {
    suspend operator fun invoke(): Result<ResponseEntity<*>> {
        val response = AppNetWork.getHelperList(request.headers, request.map)
        return if (response != null && response.code == 0) {
            Result.success(response)
        } else {
            // When the response is null, the exception text is the string "null".
            Result.failure(RuntimeException(response?.msg.toString()))
        }
    }
}
