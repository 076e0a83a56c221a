/*
 * Holds one account record: login credentials, company identification, per-platform app
 * identifiers with their secure codes, and an environment value, all as plain mutable fields.
 */
package com.quamero.jalnovan.entity

/**
 * Every property is nullable and defaults to null, so an instance can be built empty and filled
 * field by field. The generated equals, hashCode and copy cover all sixteen properties.
 */
data class WlhyAccount(
    var id: Long? = null,
    var account: String? = null,
    var passwd: String? = null,
    var provincecode: String? = null,
    var belongedsystemname: String? = null,
    var systemcode: String? = null,
    var companyname: String? = null,
    var unifiedsocialcreditidentifier: String? = null,
    var permitnumber: String? = null,
    var type : Int? = null,
    var enabled : Int? = null,
    var androidappid : String? = null,
    var androidappsecurecode : String? = null,
    var iosappid : String? = null,
    var iosappsecurecode : String? = null,
    var environment: String? = null
)
