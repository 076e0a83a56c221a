/*
 * Fetches the electronic pod with the request headers; success needs a non-null reply with code 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork

internal suspend fun getElectronicPod(entity: RequestEntity) = run {
    val body = AppNetWork.getElectronicPod(entity.headers)
    if (body != null
        && body.code == 0) {
        Result.success(body)
    } else {
        // When the body is null, the message becomes the text "null".
        Result.failure(RuntimeException(body?.msg.toString()))
    }
}
