/*
 * Requests a face signature through AppNetWork with only the request headers, and wraps the reply
 * in a Result that succeeds only when code is 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

/**
 * 获取人脸签名
 */
suspend fun repositoryGetFaceSign(requestEntity: RequestEntity): Result<ResponseEntity<*>> {
    return AppNetWork.getFaceSign(requestEntity.headers).let {
        if (it?.code == 0) {
            Result.success(it)
        } else {
            // A null response or null msg gives the exception message "null".
            Result.failure(RuntimeException(it?.msg.toString()))
        }
    }
}
