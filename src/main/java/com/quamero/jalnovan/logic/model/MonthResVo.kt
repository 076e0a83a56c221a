package com.quamero.jalnovan.logic.model

/**
 * description ： 账簿
 */
data class MonthResVo(
    val type: Int?,//账簿类型
    val month: String?,//月份
    val totalFee: Long?,//费用总额
    val totalWabyill: Long?,//运单总数
    val days: List<MonthDayResVo>?,//按天统计
    val details: List<MonthWaybill>?//运单明细
)
