/*
 * Compresses the image named by the request map's "path" entry with Compressor's default
 * constraints, then wraps it as a multipart body. It uploads that body with the request headers
 * through AppNetWork.upLoadCommonImg and turns the reply into a Result. Success needs a non-null
 * response whose code is 0.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.app.App
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.NetUtils
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.default
import java.io.File
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class UploadPartyForumImgBlock(private val requestEntity: RequestEntity) {
    suspend operator fun invoke(): Result<ResponseEntity<*>> {
        return coroutineScope {
            // The value under "path" must be a String. Otherwise the cast throws before any upload
            // starts.
            val requestFile = Compressor.compress(
                context = App.instance,
                imageFile = File(requestEntity.map["path"] as String)
            ) {
                default()
            }.run { NetUtils.createMultipartBody(this, "") }
            // Because the result is awaited right away, the upload still runs to completion before
            // the response is checked.
            val resultAsync = async {
                AppNetWork.upLoadCommonImg(requestEntity.headers, requestFile)
            }
            val response = resultAsync.await()
            // A missing response fails with the message "null"
            if (response != null && response.code == 0) {
                Result.success(response)
            } else {
                Result.failure(RuntimeException(response?.msg.toString()))
            }
        }
    }
}
