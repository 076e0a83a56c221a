package com.quamero.jalnovan.logic.model

/**
 * All four totals are nullable, so callers must tell null from zero.
 */
data class TotalRes(
    //运输总额
    val priceTotal: Long?,
    //运单总数
    val waybillCount: Long?,
    //总运费
    val driverPrice: Long?,
    //总油卡
    val oilPrice: Long?

)
