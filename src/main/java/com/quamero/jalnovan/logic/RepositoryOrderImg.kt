/*
 * Compresses a local image and uploads it as Base64 with the order id, type and coordinates. The
 * returned path then feeds two concurrent requests: one records the image against the order and
 * one fetches account data. The result is a Result wrapping PicUpLoadRes, or a RuntimeException
 * carrying the server message when a response is null or has a non-zero code.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.app.App
import com.quamero.jalnovan.logic.model.PicUpLoadRes
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.UpLoadImgResponse
import com.quamero.jalnovan.logic.model.UpLoadResult
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.PhotoUtils
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.default
import java.io.File
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class RepositoryOrderImg(private val entity: RequestEntity) {

    suspend operator fun invoke() = coroutineScope {
        // The map must contain "path", or this throws NullPointerException before any network
        // call.
        val path = entity.map["path"]!!
        val compressFile = Compressor.compress(App.instance, File(path)) { default() }

        val base64 = PhotoUtils.getBase64(compressFile)
        val type = entity.map["type"]
        val orderId = entity.map["id"]
        val baiduLatitude = entity.map["baiduLatitude"]
        val baiduLongitude = entity.map["baiduLongitude"]
        val typeImgRes = async {
            // Missing map values are sent as the string "null" through toString rather than being
            // left out.
            AppNetWork.orderImg(entity.headers, mapOf("id" to orderId.toString(), "type" to type.toString(), "file" to base64, "baiduLatitude" to baiduLatitude.toString(), "baiduLongitude" to baiduLongitude.toString()))
        }

        val typeRes = typeImgRes.await()

        typeRes?.let {

            if (it.code == 0) {
                val path = it.data.path

                var unloadUrl = ""
                var podUrl = ""
                // Type "1" fills unloadUrl and "2" fills podUrl; any other type sends both as
                // empty strings.
                when (type) {
                    "1" -> { unloadUrl = path }
                    "2" -> { podUrl = path }
                }

                val upLoadRes = async {
                    AppNetWork.upLoadOrderTypeImg(entity.headers, mapOf("id" to orderId.toString(), "type" to type.toString(), "unloadUrl" to unloadUrl, "podUrl" to podUrl, "alctcode" to entity.map["alctcode"].toString()))
                }

                val entityRes = async {
                    AppNetWork.getAccountByCode(entity.headers, mapOf("id" to orderId.toString(), "type" to type.toString(), "unloadUrl" to unloadUrl, "podUrl" to podUrl, "alctcode" to entity.map["alctcode"].toString()))
                }
                val upLoadImgRes = upLoadRes.await()
                val accountEntityRes = entityRes.await()

                // Only the upload response decides success, so a null or failed account lookup
                // still succeeds with null account data.
                if (upLoadImgRes?.code == 0) {
                    Result.success(PicUpLoadRes(type?.let { t -> UpLoadResult(t, path) }, accountEntityRes?.data))
                } else {
                    Result.failure<UpLoadImgResponse>(RuntimeException(upLoadImgRes?.msg.toString()))
                }

            } else {
                Result.failure<UpLoadImgResponse>(RuntimeException(it.msg.toString()))
            }
        } ?: Result.failure<UpLoadImgResponse>(RuntimeException(typeRes?.msg.toString()))
    }
}
