/*
 * Fetches counts for one activity by its id, succeeding only when a non-null response has code 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork

//根据活动id获取活动相关数量
suspend fun repositoryGetActivitiesNum(request: RequestEntity) = run {
    // A missing "id" key sends an empty string instead of failing locally.
    val data = AppNetWork.getActivitiesNum(request.headers,request.map["id"]?:"")
    if (data?.code == 0) {
        Result.success(data)
    } else {
        Result.failure(RuntimeException(data?.msg.toString()))
    }
}
