/*
 * Wraps a mutable list of SignEntity records, so holders can add or remove entries.
 */
package com.quamero.jalnovan.logic.model

import com.quamero.jalnovan.entity.SignEntity

data class AgreRecords(
    val records: MutableList<SignEntity>
)
