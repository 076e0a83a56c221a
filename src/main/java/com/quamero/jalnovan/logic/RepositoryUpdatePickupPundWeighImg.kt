/*
 * Compresses the local image at the request's "path", uploads it, then sends the returned server
 * path with the request's id and coordinates to a second endpoint. Each step waits for the one
 * before it. Any failed step returns Result.failure. Success returns a new ResponseEntity with
 * code 0 instead of the server's reply.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.app.App
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.model.UpLoadImgResponse
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.NetUtils
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.quality
import id.zelory.compressor.constraint.resolution
import id.zelory.compressor.constraint.size
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import java.io.File

/**
 * 更新过磅照
 */
suspend fun repositoryUpdatePickupPundWeighImg(request: RequestEntity): Result<ResponseEntity<*>> {
    val path = request.map["path"]
    return coroutineScope {
        val file = File(path)
        val compressorFile =
            Compressor.compress(App.instance, file) {
                quality(80)
                resolution(640, 480)
                // 2_097_152 bytes is 2 × 1024 × 1024, a 2 MiB limit.
                size(2_097_152)
            }
        val createMultipartBody = NetUtils.createMultipartBody(compressorFile, "")
        val deferred =
            async {
                AppNetWork.upLoadCommonImg(request.headers, createMultipartBody)
            }
        // Awaiting right after async means the upload ends before the response is checked, so
        // nothing runs in parallel.
        val upLoadCommonImgResponse = deferred.await()
        if (upLoadCommonImgResponse != null) {
            // A data payload that is missing or of any other type returns a failure with the
            // server's message.
            val upLoadImgResponse = upLoadCommonImgResponse.data as? UpLoadImgResponse
                ?: return@coroutineScope Result.failure<ResponseEntity<*>>(RuntimeException(upLoadCommonImgResponse.msg.toString()))
            val pickupPoundWeightUrl = upLoadImgResponse.path
            val id = request.map["id"]
            val baiduLatitude = request.map["baiduLatitude"]
            val baiduLongitude = request.map["baiduLongitude"]
            // A missing id or coordinate becomes the text "null" through toString, not an omitted
            // entry.
            val map = mapOf(
                "pickupPoundWeightUrl" to pickupPoundWeightUrl,
                "id" to id.toString(),
                "baiduLatitude" to baiduLatitude.toString(),
                "baiduLongitude" to baiduLongitude.toString()
            )
            val updatePickupPundWeighImg =
                async {
                    AppNetWork.updatePickupPundWeighImg(request.headers, map)
                }
            val updatePickupPundWeighImgResponse = updatePickupPundWeighImg.await()
            // Only code 0 counts as success; any other code, or a null reply, fails.
            if (updatePickupPundWeighImgResponse != null && updatePickupPundWeighImgResponse.code == 0) {
                Result.success(ResponseEntity(0, "保存成功", null))
            } else {
                // With a null reply the error message is the text "null".
                Result.failure(RuntimeException(updatePickupPundWeighImgResponse?.msg.toString()))
            }
        } else {
            Result.failure(RuntimeException("response body is null"))
        }
    }
}
