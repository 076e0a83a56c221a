/*
 * Wraps a suggestion update call in a Result, where only a present reply with code 0 counts as
 * success.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.NetUtils

/** Updates a suggestion, sending the request map as a JSON body. */
class SuggUpdateLambda(private val requestEntity: RequestEntity) {

    suspend operator fun invoke(): Result<ResponseEntity<*>> {
        val body = NetUtils.createJsonBody(requestEntity.map)
        val response = AppNetWork.suggUpdate(requestEntity.headers, body)
        // If the response or its msg is null, the failure message is the text "null", because
        // Kotlin's nullable toString yields that.
        return if (response != null && response.code == 0) Result.success(response) else Result.failure(RuntimeException(response?.msg.toString()))
    }
}
