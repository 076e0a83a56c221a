package com.quamero.jalnovan.entity

/** RxBus 事件：type 区分事件，msg 为附带的提示文字 */
class EventEntity(val type: Int, val msg: String = "")
