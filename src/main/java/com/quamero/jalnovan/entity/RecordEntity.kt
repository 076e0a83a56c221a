/*
 * Wraps a mutable list of UWaybill records in one holder.
 */
package com.quamero.jalnovan.entity

data class RecordEntity constructor(
    var records: MutableList<UWaybill>,
)
