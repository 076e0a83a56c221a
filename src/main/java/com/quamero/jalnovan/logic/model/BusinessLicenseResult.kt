/*
 * Holds a business licence number and a social credit code, either of which may be null.
 */
package com.quamero.jalnovan.logic.model

data class BusinessLicenseResult(
    val licenseNo: String?,
    val socialCreditCode: String?
)
