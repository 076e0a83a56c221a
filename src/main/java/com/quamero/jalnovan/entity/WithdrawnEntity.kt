/*
 * Holds one withdrawal record; every property has a default, so an instance can be built empty and
 * filled in later, and Serializable lets it pass through Java serialization.
 */
package com.quamero.jalnovan.entity

import java.io.Serializable

/**
 * As a data class, equals, hashCode and copy use all sixteen constructor properties, so two
 * records are equal only when every field matches.
 */
data class WithdrawnEntity(
    var id: Int = 0,
    var createtime: String? = null,
    var type: Int = 0,
    var userid: Int = 0,
    var name: String? = null,
    var mobile: String? = null,
    var fee: Double = 0.toDouble(),
    var paytype: Int = 0,
    var bankname: String? = null,
    var account: String? = null,
    var orderid: String? = null,
    var status: Int = 0,
    var oktime: String? = null,
    var bankcode: String? = null,
    var waybillid: String? = null,
    var withdrawalType: Int = 0
) : Serializable
