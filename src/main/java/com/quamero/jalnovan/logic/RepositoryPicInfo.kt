/*
 * Downloads an image, decodes it into a bitmap and returns it as a Base64 string inside a
 * ResponseEntity with code 0, so image data comes back through the same Result path as the JSON
 * calls.
 */
package com.quamero.jalnovan.logic

import android.graphics.BitmapFactory
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.PhotoUtils

suspend fun getPicInfo(url: String): Result<ResponseEntity<String>> {
    val responseEntity = AppNetWork.getPicInfo(url)
    return if (responseEntity != null) {
        // use closes the response stream after decoding, whether decoding returns normally or
        // throws.
        responseEntity.byteStream().use { inputStream ->
            val bitmap = BitmapFactory.decodeStream(inputStream)
            // decodeStream returns null when the bytes cannot be decoded as an image, and that
            // case is reported as a failure.
            if (null == bitmap) {
                Result.failure(RuntimeException("img bitmap is null"))
            } else {
                val base64 = PhotoUtils.bitmapToBase64(bitmap)
                Result.success(ResponseEntity(0, "下载成功", base64))
            }
        }
    } else {
        Result.failure(RuntimeException("response body is null"))
    }
}
