/*
 * Sends the request's headers and map directly to the order image upload call, without compressing
 * anything here, and wraps the reply in a Result.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork

suspend fun upLoadOrderImg(requestEntity: RequestEntity): Result<ResponseEntity<*>> {
        val responseEntity =
            AppNetWork.upLoadOrderImg(requestEntity.headers, requestEntity.map)



        // Only a non-null reply with code 0 counts as success.
        return if (responseEntity != null && responseEntity.code == 0) {
            Result.success(responseEntity)
        }else{
            Result.failure(RuntimeException(responseEntity?.msg.toString()))
        }
}
