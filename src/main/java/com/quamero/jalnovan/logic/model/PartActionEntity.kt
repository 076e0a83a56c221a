/*
 * Holds one action record as an immutable value: title, body text, media link, cover, author and
 * plain-string creation and push times.
 */
package com.quamero.jalnovan.logic.model

/**
 * The last three counters default to zero, so callers can omit them.
 */
data class PartActionEntity(
    val id: Int,
    val type: Int,
    val module: String,
    val title: String,
    val content: String,
    val status: Int,
    val url: String,
    val delFlag: Int,
    val createBy:String,
    val createTime:String,
    val pushTime:String,
    val author:String,
    val cover:String,
    val fileType:Int,
    val score:Int = 0,
    val duration:Int = 0,
    val activityNum:Int = 0
)
