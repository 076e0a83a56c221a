/*
 * Fetches the party count and topic list concurrently and merges them into a CouldPartyMain when
 * both return code 0, else returns a failure Result.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.CouldPartyMain
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Description:社群主页数据请求
 */
suspend fun partMainData(requestEntity: RequestEntity) = coroutineScope {
    // Both requests start before either await, so they overlap; if one throws, coroutineScope
    // cancels the other and rethrows.
    val countDeferred = async {
        AppNetWork.partyCount(requestEntity.headers)
    }
    val topicDeferred = async {
        AppNetWork.topicList(requestEntity.headers, requestEntity.map)
    }
    val topicData = topicDeferred.await()
    val countData = countDeferred.await()
    if (topicData?.code == 0
        && countData?.code == 0) {
        val couldPartyMain = CouldPartyMain(countData.data, topicData.data.data)
        Result.success(couldPartyMain)
    } else {
        Result.failure(RuntimeException("response body is null"))
    }
}
