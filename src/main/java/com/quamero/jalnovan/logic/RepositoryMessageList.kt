/*
 * Loads the message list with the request's headers and map in one suspend call and wraps the
 * reply in a Result.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

/**
 * 获取消息列表
 */
class RepositoryMessageList(private val request: RequestEntity) {
    suspend operator fun invoke(): Result<ResponseEntity<*>> {
        val response = AppNetWork.messageList(request.headers, request.map)
        return if (response != null && response.code == 0) {
            Result.success(response)
        } else {
            // The failure keeps only the msg text, and the rest of the response is dropped.
            Result.failure(RuntimeException(response?.msg.toString()))
        }
    }
}
