/*
 * Pairs a type string with a path; equality and copy cover both.
 */
package com.quamero.jalnovan.logic.model

data class UpLoadResult(
    //上传的图片类型
    val type: String,
    val path: String,
)
