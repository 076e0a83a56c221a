package com.quamero.jalnovan.logic

import android.graphics.BitmapFactory
import com.quamero.jalnovan.entity.UWaybill
import com.quamero.jalnovan.logic.model.PicEntity
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.PhotoUtils
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun getPicInfo1(entity: RequestEntity): Result<PicEntity> {
    return coroutineScope {
        val picDeferred = async {
            // Throws NullPointerException when the map has no "path" entry.
            AppNetWork.getPicInfo(entity.map["path"]!!)
        }
        // Awaited before the waybill call starts, so the two requests run one after the other.
        val response1 = picDeferred.await()

        val waybillById = async {
            AppNetWork.getWaybillById(entity.headers, entity.map)
        }

        val response2 = waybillById.await()
        if (response1 != null && response2 != null) {
            // use closes the stream even if decoding throws.
            response1.byteStream().use {
                val bitmap = BitmapFactory.decodeStream(it)
                // Throws ClassCastException unless the response data is a UWaybill.
                val picEntity = PicEntity(PhotoUtils.bitmapToBase64(bitmap), response2.data as UWaybill)
                Result.success(picEntity)
            }
        } else {
            Result.failure(RuntimeException("response  is null"))
        }
    }
}

suspend fun getServicePhone(entity: RequestEntity): Result<ResponseEntity> {
    val response = AppNetWork.getServicePhone(entity.headers)
    return if (response != null && response.code == 0) {
        Result.success(response)
    } else {
        // A null response or msg yields the message "null".
        Result.failure(RuntimeException(response?.msg.toString()))
    }
}
