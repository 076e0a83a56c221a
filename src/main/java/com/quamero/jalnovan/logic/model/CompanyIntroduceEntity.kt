package com.quamero.jalnovan.logic.model

/**
 * All fields are non-null, and cover and pushTime stay plain strings.
 */
data class CompanyIntroduceEntity(
    val id: Int, // 编号
    val title: String, // 标题
    val content: String, // 内容
    val cover: String, // 封面图片
    val pushTime: String // 推送时间
)
