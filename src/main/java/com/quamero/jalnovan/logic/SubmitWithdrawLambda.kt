package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

/** Submits a withdrawal; a missing response or a non-zero code becomes a failure carrying the message. */
class SubmitWithdrawLambda(private val requestEntity: RequestEntity) {

    suspend operator fun invoke(): Result<ResponseEntity<*>> {
        val response = AppNetWork.withdraw(requestEntity.headers, requestEntity.map)
        // Failures come back as a Result instead of being thrown. A null response or a null msg
        // yields the message "null".
        return if (response != null && response.code == 0) Result.success(response) else Result.failure(RuntimeException(response?.msg.toString()))
    }
}
