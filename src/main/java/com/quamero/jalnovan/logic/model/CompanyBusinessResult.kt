/*
 * Groups a transport licence result and a business licence result; either may be null.
 */
package com.quamero.jalnovan.logic.model

data class CompanyBusinessResult(
    val transport: TransportLicenseResult?,
    val business: BusinessLicenseResult?
)
