/*
 * Fetches the topic list using the request headers and map, succeeding only when the response code
 * is 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

/**
 * Description: 查询帖子列表
 */
suspend fun partyTopicList(requestEntity: RequestEntity): Result<ResponseEntity<*>> {
    // Unlike partMainData, this keeps the whole response rather than its nested data.
    val topicData = AppNetWork.topicList(requestEntity.headers, requestEntity.map)
    return if (topicData?.code == 0) {
        Result.success(topicData)
    } else {
        Result.failure(RuntimeException(topicData?.msg.toString()))
    }
}
