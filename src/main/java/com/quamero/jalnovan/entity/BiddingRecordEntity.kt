/*
 * Mutable bidding record whose every property defaults to zero or an empty string, so Kotlin also
 * generates a no-argument constructor.
 */
package com.quamero.jalnovan.entity

data class BiddingRecordEntity (
        var id: Int = 0,
        var driverId: Int = 0,
        var drivercarId: Int = 0,
        var biddingPrice:Int = 0,
        var createTime: String = "",
        var isValid: Int =0,
        var striveId: Int = 0,
        var plateNum: String = "",
        var driverMobile: String = ""
)
