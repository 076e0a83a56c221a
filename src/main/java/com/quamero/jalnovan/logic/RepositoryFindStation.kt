/*
 * Queries station information and returns a Result that succeeds only when a non-null response
 * carries code 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork

//查询站点相关信息
suspend fun repositoryFindStation(request: RequestEntity) = run {
    val data = AppNetWork.findStation(request.headers,request.map)
    if (data?.code == 0) {
        Result.success(data)
    } else {
        // A null response gives a failure whose message is the text "null".
        Result.failure(RuntimeException(data?.msg.toString()))
    }
}
