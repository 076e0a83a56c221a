package com.quamero.jalnovan.logic

import id.zelory.compressor.constraint.Compression
import id.zelory.compressor.constraint.quality
import id.zelory.compressor.constraint.resolution
import id.zelory.compressor.constraint.size

/**
 * 压缩参数：质量 80，分辨率 640x480，大小不超过 2MB
 */
internal val RepositoryUploadPartyForumImgFile: Compression.() -> Unit = {
        quality(80)
        resolution(640, 480)
        size(2_097_152)
}
