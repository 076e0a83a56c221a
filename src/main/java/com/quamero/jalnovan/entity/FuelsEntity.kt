package com.quamero.jalnovan.entity

/** 加油站油品：名称、指导价、实际价格，status 为 0 表示正常 */
data class FuelsEntity(
    var fuelName: String? = null,
    var guidePrice: String? = null,
    var price: String? = null,
    var status: Int = 0
)
