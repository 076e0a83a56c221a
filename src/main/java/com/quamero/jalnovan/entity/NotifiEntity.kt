/*
 * Serializable message record; msgType defaults to USER_ONE, one of the four codes in the nested
 * Type object.
 */
package com.quamero.jalnovan.entity

import java.io.Serializable

/**
 *
 * Define: (消息实体类)
 */
class NotifiEntity : Serializable {

    var id: Int = 0
    var title: String? = null
    var msg: String? = null
    var createTime: String? = null
    var mobile: String? = null
    var url: String? = null
    /**
     * The only nullable numeric field, so a missing value is null rather than 0.
     */
    var waybillOtherId: Long? = null
    var startTime: String? = null
    var endTime: String? = null
    var msg_status: Int = 0
    var msgType: Int = 1//Type.USER_ONE

    object Type {
        const val USER_ONE = 1//一对一
        const val USER_ALL = 2//全体用户
        const val ORDER = 3//职工个人活动
        const val PARTY_MSG = 4//党工团事件
    }

}
