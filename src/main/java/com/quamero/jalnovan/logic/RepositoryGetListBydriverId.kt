/*
 * Fetches a list for a driver by passing the whole request map to AppNetWork as parameters, and
 * wraps the reply in a Result.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

/**
 * 根据司机Id获取列表
 */
suspend fun repositoryGetListBydriverId(requestEntity: RequestEntity): Result<ResponseEntity<*>> {
    return AppNetWork.getListBydriverId(requestEntity.headers, requestEntity.map).let {
        // Only code 0 counts as success; a null reply or any other code fails.
        if (it?.code == 0) {
            Result.success(it)
        } else {
            Result.failure(RuntimeException(it?.msg.toString()))
        }
    }
}
