/*
 * Mutable holder for a route between two province, city and area triples, with a count and
 * creation time.
 */
package com.quamero.jalnovan.entity

/**
 * Not a data class, so equals compares references, not fields.
 */
class OftenLineEntity(
    var id: Int = 0,
    var mobile: String? = null,
    var fromprovince: String? = null,
    var fromcity: String? = null,
    var fromarea: String? = null,
    var toprovince: String? = null,
    var tocity: String? = null,
    var toarea: String? = null,
    var count: Int = 0,
    var createtime: String? = null
)
