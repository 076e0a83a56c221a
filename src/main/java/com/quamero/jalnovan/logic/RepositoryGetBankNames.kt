/*
 * Loads bank names using only the request headers and wraps the reply, where code 0 means success.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork

//获取银行名称列表
suspend fun repositoryGetBankNames(request: RequestEntity) = run {
    val data = AppNetWork.bankNames(request.headers)
    if (data?.code == 0) {
        Result.success(data)
    } else {
        // A null response fails with the message "null".
        Result.failure(RuntimeException(data?.msg.toString()))
    }
}
