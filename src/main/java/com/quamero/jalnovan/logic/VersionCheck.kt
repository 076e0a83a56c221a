/*
 * Wraps the whole version check response in a success Result only when it is non-null with code 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun versionCheck(request: RequestEntity) =
    AppNetWork.versionCheck(request.headers, request.map).let {
        if (it != null && it.code == 0 ) {
            Result.success(it)
        } else {
            // A null response gives the message "null".
            Result.failure(RuntimeException(it?.msg.toString()))
        }
    }
