/*
 * Works like the JSON-body scoreorder call, but passes the map to the network layer unchanged and
 * uses the same code-0 success rule.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun scoreorderPage(requestEntity: RequestEntity) = run {
    val headers = requestEntity.headers
    val map = requestEntity.map
    map.let {
        // Nothing reads the let parameter; the outer map is passed directly.
        val data = AppNetWork.scoreorderPage(headers, map)
        if (data != null && data.code == 0)
            Result.success(data)
        else
            Result.failure(RuntimeException(data?.msg.toString()))
    }
}
