/*
 * Looks up account information using the request's headers and map, succeeding only for a non-null
 * response with code 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork

//根据编码获取账户信息
suspend fun repositoryGetAccountByCode(request: RequestEntity) = run {
    val data = AppNetWork.getAccountByCode(request.headers,request.map)
    if (data?.code == 0) {
        Result.success(data)
    } else {
        // A null response produces a failure with the message "null".
        Result.failure(RuntimeException(data?.msg.toString()))
    }
}
