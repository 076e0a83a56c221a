package com.quamero.jalnovan.utils

import java.security.MessageDigest

/** 摘要工具 */
object DigestUtils {
    fun md5DigestAsHex(bytes: ByteArray): String =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    fun md5DigestAsHex(text: String): String = md5DigestAsHex(text.toByteArray())
}
