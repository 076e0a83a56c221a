/*
 * Builds OkHttp request bodies, encrypts and decrypts strings with AES in CBC mode carried as
 * Base64, and pulls text out of Retrofit error responses and OkHttp response bodies. encode and
 * decode work as a pair: the cipher uses no padding, so encode fills the plaintext with zero bytes
 * up to a whole block and decode trims them afterwards. Both methods use the same key bytes as
 * both the key and the IV.
 */
package com.quamero.jalnovan.utils

import android.util.Base64

import java.io.File
import java.nio.charset.Charset

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.HttpException

object NetUtils {
    private const val pattern = "AES"
    /**
     * With NoPadding, doFinal needs input whose length is a whole number of blocks; encode makes
     * sure of this, and decode relies on the ciphertext already having such a length.
     */
    private const val fmt = "AES/CBC/NoPadding"
    private val key = "YOUR_AES_KEY_16B".toByteArray(Charsets.UTF_8)

    fun createJsonBody(map: Map<String, String>):RequestBody{
        // Every value is written as a JSON string.
        return JSONObject(map).toString().toRequestBody("application/json".toMediaTypeOrNull())
    }

    /**
     * The form field is always named "file" and typed image/png, whatever the file holds.
     */
    fun createMultipartBody(file: File,name:String): MultipartBody.Part {
        //创建RequestBody把文件封装进去
        val requestFile: RequestBody = file.asRequestBody("image/png".toMediaTypeOrNull())
        //文件包装成MultipartBody.Part
        return MultipartBody.Part.createFormData("file", file.name, requestFile)
    }

    fun decode(data: String?): String {
        val base64Decode = Base64.decode(data, Base64.DEFAULT)
        val aes = Cipher.getInstance(fmt)
        val keySpec = SecretKeySpec(key, pattern)
        val ivps = IvParameterSpec(key)
        aes.init(Cipher.DECRYPT_MODE, keySpec, ivps)
        // Fails with an exception if the key or IV does not fit AES, or if the decoded length is
        // not a whole number of blocks.
        val decode = aes.doFinal(base64Decode)
        // 去掉补齐用的零字节及首尾空白
        return String(decode, Charsets.UTF_8).trim { it <= ' ' }
    }

    fun encode(data: String): String {
        val aes = Cipher.getInstance(fmt)
        val blockSize = aes.blockSize
        var dataBytes: ByteArray = data.toByteArray(Charsets.UTF_8)
        val plaintextLength = dataBytes.size
        // Example: 20 bytes with a block size of 16 grow to 32, the last 12 being zero; 16 bytes,
        // or an empty string, stay unchanged.
        if (plaintextLength % blockSize != 0) {
            val plaintext =
                ByteArray(plaintextLength + (blockSize - plaintextLength % blockSize))
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.size)
            dataBytes = plaintext
        }
        val keySpec = SecretKeySpec(key, pattern)
        val ivps = IvParameterSpec(key)
        aes.init(Cipher.ENCRYPT_MODE, keySpec, ivps)
        val encrypt = aes.doFinal(dataBytes)
        // Base64.DEFAULT breaks lines every 76 characters and ends with a newline; decode accepts
        // this.
        return Base64.encodeToString(encrypt, Base64.DEFAULT)
    }

    fun getErrorSource(error: Throwable?): String? {
        if (error is HttpException){
            // string() consumes the error body, so it can be read only once. A missing body, empty
            // text, text that isn't JSON or a missing "msg" all give null.
            val errBody = error.response()?.errorBody()?.string()
            if (!errBody.isNullOrEmpty()){
                return runCatching { JSONObject(errBody).getString("msg") }.getOrNull()
            }
        }
        return null
    }

    fun getResSource(response: ResponseBody): String {
        val source = response.source()
        // Loads the whole body into the buffer; reading from a clone leaves the buffered bytes in
        // place for later readers of the same body.
        source.request(Long.MAX_VALUE) // Buffer the entire body.
        val buffer = source.buffer
        // Always decodes as UTF-8, whatever charset the response declares.
        val charset = Charset.forName("UTF-8")
        return buffer.clone().readString(charset)
    }
}
