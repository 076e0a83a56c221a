/*
 * Submits a manual sign from the request's headers and map, wrapping the reply in a Result.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

/**
 * 调用 manualSign 接口，code 为 0 时返回成功
 */
class RepositoryManualSign(private val request: RequestEntity) {
    suspend operator fun invoke(): Result<ResponseEntity<*>> {
        val response = AppNetWork.manualSign(request.headers, request.map)
        return if (response != null && response.code == 0) {
            Result.success(response)
        } else {
            // msg is turned into text with toString, so a null msg or a null response yields
            // "null".
            Result.failure(RuntimeException(response?.msg.toString()))
        }
    }
}
