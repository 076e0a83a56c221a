package com.quamero.jalnovan.utils

import android.graphics.Bitmap
import android.util.Base64
import com.quamero.jalnovan.app.Cons
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URLEncoder

/** 图片工具：服务端图片的预览地址、文件/位图转 Base64 */
object PhotoUtils {

    /** 服务端文件下载接口（file/file/download?path=）上的图片地址 */
    fun getPicPreviewUrl(path: String?): String =
        Cons.WEBSERVICE_URL + "file/file/download?path=" + URLEncoder.encode(path ?: "", "UTF-8")

    fun getBase64(file: File): String = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)

    fun bitmapToBase64(bitmap: Bitmap): String {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }
}
