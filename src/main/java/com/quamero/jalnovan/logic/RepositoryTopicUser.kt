/*
 * Loads a user's own posts by passing the request map and headers to the network call; a missing
 * reply or a nonzero code becomes a failure.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

//个人随笔
suspend fun topicUser(entity: RequestEntity): Result<ResponseEntity<*>> {
    val responseEntity = AppNetWork.topicUser(entity.headers, entity.map)

    return if (responseEntity == null || responseEntity.code != 0) Result.failure(
        RuntimeException(responseEntity?.msg.toString())
    ) else Result.success(responseEntity)
}
