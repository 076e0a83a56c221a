/*
 * Immutable value holder for one deduction record: identifiers, amounts as Double, a text
 * timestamp, and a nullable file path and contract id.
 */
package com.quamero.jalnovan.logic.model

data class DeductEntity(
    val id: Long,
    val sId: String,
    val waybillId: String,
    val driverId: Long,
    val operatorId: Long,
    val signState: Int,
    val originalAmount: Double,
    val deductRatio: Double,
    val deductAmount: Double,
    val lastAmount: Double,
    val createDateTime: String,
    val filePath: String?,
    val msg: String,
    val contractId: String?
)
