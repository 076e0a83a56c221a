/*
 * Wraps a list of company introduction entries under a single records field.
 */
package com.quamero.jalnovan.logic.model

data class CompanyIntroduceList(
    val records: List<CompanyIntroduceEntity>,
)
