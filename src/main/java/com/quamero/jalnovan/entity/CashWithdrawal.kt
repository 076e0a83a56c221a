package com.quamero.jalnovan.entity

/** 提现记录 */
data class CashWithdrawal(
    var status: Int = 0,
    var bankName: String? = null,
    var account: String? = null,
    var okTime: String? = null,
    var fee: Double = 0.0
)
