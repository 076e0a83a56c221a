package com.quamero.jalnovan.entity

/** 应用消息事件：标题、内容、时间、已读状态 */
data class AppMsgEveEntity(
    var eveTitle: String? = null,
    var eveContent: String? = null,
    var createTime: String? = null,
    var readStatus: Int = 0
)
