package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

/** Loads a task's details by the "id" entry of the request map, falling back to an empty id. */
class TaskDetailsLambda(private val requestEntity: RequestEntity) {

    suspend operator fun invoke(): Result<ResponseEntity<*>> {
        // Only the "id" entry is sent and other map entries are dropped. A missing id does not
        // stop the request.
        val taskId = requestEntity.map["id"] ?: ""
        val response = AppNetWork.taskDetails(requestEntity.headers, taskId)
        return if (response != null && response.code == 0) Result.success(response) else Result.failure(RuntimeException(response?.msg.toString()))
    }
}
