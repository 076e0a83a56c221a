/*
 * Deletes one entry by the "id" from the request map, calling the network on the IO dispatcher and
 * returning a Result.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deletePartySuggById(requestEntity: RequestEntity) =
    withContext(Dispatchers.IO) {
        // A missing "id" key does not stop the call; an empty string is sent instead.
        val data = AppNetWork.deletePartySuggById(requestEntity.headers, requestEntity.map["id"] ?: "")
        if (data?.code == 0) Result.success(data)
        else Result.failure(RuntimeException(data?.msg.toString()))
    }
