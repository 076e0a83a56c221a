/*
 * Takes the image named by the request's path entry, compresses it at quality 60, and uploads it
 * with the request headers.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.app.App
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.NetUtils
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.quality
import java.io.File

suspend fun upLoadCommonImg(requestEntity: RequestEntity): Result<ResponseEntity<*>> {
    val imgPath = requestEntity.map["path"]
    val imgFile = File(imgPath)
    // This compression finishes before the multipart body is built, so the upload sends the
    // compressed copy and not the original file.
    val compressedImgFile = Compressor.compress(App.instance, imgFile) {
        quality(60)
    }
    val imgBody = NetUtils.createMultipartBody(compressedImgFile, "")
    val responseEntity = AppNetWork.upLoadCommonImg(requestEntity.headers, imgBody)

    return if (responseEntity != null && responseEntity.code == 0) {
        Result.success(responseEntity)
    } else {
        // A missing reply gives a failure message of "null", because toString is called on the
        // null message.
        Result.failure(RuntimeException(responseEntity?.msg.toString()))
    }
}
