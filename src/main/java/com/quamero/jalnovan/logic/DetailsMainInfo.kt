/*
 * Fetches a topic and its reply list with two concurrent network calls and merges them into one
 * entity.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.PartyForumDetailEntity
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

// Loads the topic and its replies concurrently and combines both results.
suspend fun detailsMainInfo(requestEntity: RequestEntity) =
    coroutineScope {
        // Both requests reuse the same headers and map, so that map must carry whatever each
        // endpoint needs.
        val daferDetails = async { AppNetWork.topicGet(requestEntity.headers, requestEntity.map) }
        val daferRepliesList = async { AppNetWork.repliesList(requestEntity.headers, requestEntity.map) }
        // Inside coroutineScope, if either call throws, the other is cancelled and the exception
        // propagates instead of becoming a failure Result.
        val details = daferDetails.await()
        val repliesList = daferRepliesList.await()
        // Success needs code 0 from both replies, and the replies come from the nested data.data;
        // any other case, including non-zero codes, gets the same failure message.
        if (details?.code == 0 && repliesList?.code == 0) Result.success(PartyForumDetailEntity(details.data, repliesList.data.data))
        else Result.failure(RuntimeException("response body is null"))
    }
