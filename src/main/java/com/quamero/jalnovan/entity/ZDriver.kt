package com.quamero.jalnovan.entity

import java.io.Serializable

/** 提现记录列表点击回调中的司机 */
class ZDriver : Serializable
