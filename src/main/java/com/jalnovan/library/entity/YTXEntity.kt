package com.jalnovan.library.entity

import java.io.Serializable

/** A withdrawal record (已提现): status, bank, card number, apply date, amount. */
class YTXEntity(var status: String? = null, var bankName: String? = null, var cardNo: String? = null,
                var applyDate: String? = null, var money: String? = null) : Serializable
