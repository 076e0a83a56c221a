/*
 * Deletes a topic by sending the request map as a JSON body with the request headers.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.NetUtils

//删除话题
suspend fun topicDel(entity: RequestEntity): Result<ResponseEntity<*>> {
    val responseEntity = AppNetWork.topicDel(entity.headers, NetUtils.createJsonBody(entity.map))

    // Only a non-null reply whose code is 0 becomes a success; anything else fails with the
    // reply's msg.
    return if (responseEntity == null || responseEntity.code != 0) Result.failure(
        RuntimeException(responseEntity?.msg.toString())
    ) else Result.success(responseEntity)
}
