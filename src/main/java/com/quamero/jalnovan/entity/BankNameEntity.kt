/*
 * Pairs a bank code with a bank name; only the id has a default.
 */
package com.quamero.jalnovan.entity

data class BankNameEntity(
    var id: Int = 0,

    var bankCode: String,

    var bankName: String

)
