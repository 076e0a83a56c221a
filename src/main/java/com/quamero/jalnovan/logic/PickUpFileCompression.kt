/*
 * Bundles a fixed set of image compression constraints into one reusable function that can be
 * passed wherever a Compression configuration block is expected.
 */
package com.quamero.jalnovan.logic

import android.graphics.Bitmap
import id.zelory.compressor.constraint.Compression
import id.zelory.compressor.constraint.format
import id.zelory.compressor.constraint.quality
import id.zelory.compressor.constraint.resolution
import id.zelory.compressor.constraint.size

/**
 * Because the object implements the function type, the object itself can stand in for a lambda
 * argument.
 */
object PickUpFileCompression: (Compression) -> Unit {
    override fun invoke(compression: Compression) {
        compression.apply {
            //压缩的最大宽高
            resolution(640, 480)
            //图像质量，从0到100，值越小图片质量越低
            quality(50)
            //指定压缩格式
            format(Bitmap.CompressFormat.JPEG)
            //指定大小限制，当且仅当形参的值是0或者正整数时有效，否则这个约束不会被强制（强制压缩至指定的大小，没有达到指定大小的则不压缩）
            size(2_097_152) // 2 MB
        }
    }
}
