/*
 * Holds one bank card record, including its image fields; every field defaults to zero or null.
 */
package com.quamero.jalnovan.entity

import java.io.Serializable

/**
 * Serializable lets Java serialization write instances; every field here is an Int or String, so
 * all are serializable too.
 */
data class BankCardEntity(
    var id: Int = 0,
    var driverid: String? = null,
    var cardtype: Int = 0,
    var name: String? = null,
    var account: String? = null,
    var address: String? = null,
    var bank: String? = null,
    var creattime: String? = null,
    var updatetime: String? = null,
    var useridentityZImg: String? = null,
    var useridentityFImg: String? = null,
    var bankcardimg: String? = null,
    var bankcode: String? = null
) : Serializable
