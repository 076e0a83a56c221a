/*
 * Carries a single integer company id in a field named companyid.
 */
package com.quamero.jalnovan.logic.model

data class CompanyIdEntity(
    val companyid: Int
)
