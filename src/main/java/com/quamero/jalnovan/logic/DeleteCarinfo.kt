/*
 * Sends a car-info delete request on the IO dispatcher and wraps the server reply in a Result.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteCarinfo(requestEntity: RequestEntity) =
    withContext(Dispatchers.IO) {
        val data = AppNetWork.deleteCarinfo(requestEntity.headers, requestEntity.map)
        // Only code 0 counts as success; a null reply also fails, and its message then becomes the
        // text "null".
        if (data?.code == 0) Result.success(data)
        else Result.failure(RuntimeException(data?.msg.toString()))
    }
