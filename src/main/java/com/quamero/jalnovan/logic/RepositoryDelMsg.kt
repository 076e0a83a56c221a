/*
 * Runs AppNetWork.delMsg with the request's headers and map when invoked, yielding Result.success
 * for a non-null reply with code 0 and a failure otherwise.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

class RepositoryDelMsg(private val request: RequestEntity) : suspend () -> Result<ResponseEntity<*>> {
    override suspend fun invoke(): Result<ResponseEntity<*>> {
        // Suspends until AppNetWork.delMsg returns; no dispatcher is chosen here.
        val responseEntity = AppNetWork.delMsg(request.headers, request.map)
        return if (responseEntity != null && responseEntity.code == 0) {
            Result.success(responseEntity)
        } else {
            Result.failure(RuntimeException(responseEntity?.msg.toString()))
        }
    }
}
