/*
 * Requests a login SMS code through AppNetWork with the request headers and map, and maps code 0
 * to success.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

/**
 * 获取登录短信验证码
 */
suspend fun repositoryGetLoginSmsCode(requestEntity: RequestEntity): Result<ResponseEntity<*>> {
    return AppNetWork.getLoginSmsCode(requestEntity.headers, requestEntity.map).let {
        if (it?.code == 0) {
            Result.success(it)
        } else {
            // The exception message is the reply's msg, or "null" when the reply or its msg is
            // null.
            Result.failure(RuntimeException(it?.msg.toString()))
        }
    }
}
