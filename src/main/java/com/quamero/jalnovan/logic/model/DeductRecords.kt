/*
 * Groups DeductEntity items in one list under a records property.
 */
package com.quamero.jalnovan.logic.model

data class DeductRecords(
    val records: List<DeductEntity>
)
