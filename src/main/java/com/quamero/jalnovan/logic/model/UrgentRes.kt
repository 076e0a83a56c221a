/*
 * Groups two mutable lists of UrgentEntity, one under phone and one under customer.
 */
package com.quamero.jalnovan.logic.model

data class UrgentRes(
    val phone: MutableList<UrgentEntity>,
    val customer: MutableList<UrgentEntity>
)
