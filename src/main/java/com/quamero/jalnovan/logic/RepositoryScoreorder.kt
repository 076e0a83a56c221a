/*
 * Sends the request map as a JSON body along with its headers. The reply is wrapped in a Result
 * that succeeds only when it is non-null with code 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.NetUtils

suspend fun scoreorder(requestEntity: RequestEntity) = run {
    val headers = requestEntity.headers
    val map = requestEntity.map
    map.let {
        val requestBody = NetUtils.createJsonBody(it)
        val data = AppNetWork.scoreorder(headers, requestBody)
        // A null reply also fails, and its message becomes the text "null" because toString is
        // called on the nullable value.
        if (data != null && data.code == 0)
            Result.success(data)
        else
            Result.failure(RuntimeException(data?.msg.toString()))
    }
}
