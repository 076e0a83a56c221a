/*
 * Compresses an image file through Compressor and returns the compressed file; compressImageFile
 * wraps a single call.
 */
package com.quamero.jalnovan.logic

import com.quamero.jalnovan.app.App
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.quality
import id.zelory.compressor.constraint.resolution
import java.io.File

class UserImgCompression(private val file: File) {
    suspend operator fun invoke(): File {
        return Compressor.compress(App.instance, file) {
            // Both constraints apply together: the output is scaled toward 100 by 100 and
            // re-encoded at quality 50.
            resolution(100, 100)
            quality(50)
        }
    }
}

/** 压缩头像图片（见 UserImgCompression） */
suspend fun compressImageFile(file: File): File = UserImgCompression(file)()
