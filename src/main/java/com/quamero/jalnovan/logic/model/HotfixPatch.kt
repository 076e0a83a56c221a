package com.quamero.jalnovan.logic.model

/**
 * 修复补丁包
 */
data class HotfixPatch(
    /**
     * ID
     */
    val id: Int? = null,
    /**
     * 用户ID
     */
    val userId: Int? = null,
    /**
     * 唯一标识
     */
    val appUid: String? = null,
    val uid: String? = null,
    /**
     * APK版本名
     */
    val versionName: String? = null,
    /**
     * 补丁包版本
     */
    val patchVersion: Int? = null,
    /**
     * 发布版本
     */
    val publishVersion: Int? = null,
    /**
     * 发布状态
     */
    val status: Int? = null,
    /**
     * 发布类型
     */
    val publishType: Int? = null,
    val patchSize: Long? = null,
    /**
     * hash值
     */
    val fileHash: String? = null,
    /**
     * 补丁包描述
     */
    val description: String? = null,
    /**
     * 标签
     */
    val tags: String? = null,
    /**
     * 补丁下载路径
     */
    val downloadUrl: String? = null,
    val applySuccessSize: Int? = null,
    val applySize: Int? = null,
    val createTime: String? = null
)
