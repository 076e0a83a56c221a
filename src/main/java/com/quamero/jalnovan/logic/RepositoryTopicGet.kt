/*
 * Fetches a topic's details by handing the request map straight to the network call with the
 * headers, rather than as a JSON body; success needs a non-null reply with code 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

//查看详情话题
suspend fun topicGet(entity: RequestEntity): Result<ResponseEntity<*>> {
    val responseEntity = AppNetWork.topicGet(entity.headers, entity.map)

    return if (responseEntity == null || responseEntity.code != 0) Result.failure(
        RuntimeException(responseEntity?.msg.toString())
    ) else Result.success(responseEntity)
}
