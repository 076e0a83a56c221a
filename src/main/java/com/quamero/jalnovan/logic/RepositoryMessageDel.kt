/*
 * Deletes messages by sending the parameter map as a JSON body rather than as separate parameters,
 * then turns the reply into a Result.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.NetUtils

/**
 * 删除消息，参数以 JSON 请求体发送
 */
class RepositoryMessageDel(private val request: RequestEntity) {
    suspend operator fun invoke(): Result<ResponseEntity<*>> {
        // Only the map goes into the body; the headers are passed to the call separately.
        val raw = NetUtils.createJsonBody(request.map)
        val response = AppNetWork.messageDel(request.headers, raw)
        return if (response != null && response.code == 0) {
            Result.success(response)
        } else {
            Result.failure(RuntimeException(response?.msg.toString()))
        }
    }
}
