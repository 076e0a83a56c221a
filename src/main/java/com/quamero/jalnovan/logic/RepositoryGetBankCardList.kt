/*
 * Loads the bank card list using only the request headers, so the map is ignored; code 0 means
 * success.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.network.AppNetWork

//获取我的银行卡列表
suspend fun repositoryGetBankCardList(request: RequestEntity) = run {
    val data = AppNetWork.getBankCardList(request.headers)
    if (data?.code == 0) {
        Result.success(data)
    } else {
        // A null response fails with the message "null".
        Result.failure(RuntimeException(data?.msg.toString()))
    }
}
