/*
 * Compresses the image named by the request's "path" entry, uploads it as a multipart body with
 * the request's headers and map via AppNetWork.covidNuclein, and wraps the reply in a Result; any
 * non-null reply succeeds, whatever its code.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.app.App
import com.quamero.jalnovan.logic.model.RequestEntity
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.logic.network.AppNetWork
import com.quamero.jalnovan.utils.NetUtils
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.default
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import java.io.File

class RepositoryCovidNuclein(private val request: RequestEntity) : suspend () -> Result<ResponseEntity<*>> {
    override suspend fun invoke(): Result<ResponseEntity<*>> = coroutineScope {
        //参数
        val face = request.map["path"] as String
        //压缩
        val file = Compressor.compress(App.instance, File(face)) {
            default()
        }
        val image = NetUtils.createMultipartBody(file, "")
        // Awaited at once, so the upload runs in sequence.
        val dfd = async { AppNetWork.covidNuclein(request.headers, image, request.map) }
        val responseEntity: ResponseEntity<*>? = dfd.await()
        return@coroutineScope if (responseEntity != null) {
            Result.success(responseEntity)
        } else {
            Result.failure(RuntimeException("response body is null"))
        }
    }
}
