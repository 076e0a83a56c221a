/*
 * Holds a mutable list of UTaskPlan entries with a total defaulting to zero.
 */
package com.quamero.jalnovan.logic.model

import com.quamero.jalnovan.entity.UTaskPlan

data class TaskRecords(
    val total: Int = 0,
    val records: MutableList<UTaskPlan>
)
