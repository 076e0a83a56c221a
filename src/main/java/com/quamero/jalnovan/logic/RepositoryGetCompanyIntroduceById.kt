/*
 * Fetches a company introduction by id, giving a success Result only for a non-null reply with
 * code 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork

internal suspend fun getCompanyIntroduceById(entity: RequestEntity) = run {
    // A missing id is sent as an empty string instead of failing early.
    val id = entity.map["id"] ?: ""
    val body = AppNetWork.getCompanyIntroduceById(entity.headers, id)
    if (body != null
        && body.code == 0) {
        Result.success(body)
    } else {
        Result.failure(RuntimeException(body?.msg.toString()))
    }

}
