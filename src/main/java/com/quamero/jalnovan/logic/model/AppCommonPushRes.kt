/*
 * Holds one push message: its text, type, optional target page and link, state, owning user and
 * creation time.
 */
package com.quamero.jalnovan.logic.model

import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

/**
 * Parcelize generates the Parcelable code, so instances can pass through Intents or Bundles.
 */
@Parcelize
data class AppCommonPushRes(
    val id: Long,
    //标题名称
    val pushTitle: String,
    //内容
    val pushContent: String,
    //消息类型
    val pushType: Int,
    // 目标页面
    val targetActivity: String?,
    //目标内容
    val targetUrl: String?,
    //推送状态
    val pushState: Int,
    //用户编号
    val userId: Long,
    //创建时间
    val createDateTime: String,
    //窗口推送类型
    val scrollModel: Int
) : Parcelable
