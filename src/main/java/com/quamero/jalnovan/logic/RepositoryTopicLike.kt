/*
 * Changes a topic's like state by sending the request map as a JSON body with the request headers.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.NetUtils

//修改点赞状态
suspend fun topicLike(entity: RequestEntity): Result<ResponseEntity<*>> {
    val responseEntity = AppNetWork.topicLike(entity.headers, NetUtils.createJsonBody(entity.map))

    // A code of 1, for example, still fails even though a reply arrived.
    return if (responseEntity == null || responseEntity.code != 0) Result.failure(
        RuntimeException(responseEntity?.msg.toString())
    ) else Result.success(responseEntity)
}
