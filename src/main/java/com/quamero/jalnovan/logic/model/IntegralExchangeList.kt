/*
 * Wraps the exchange records as a non-nullable list of IntegralExchangeEntity.
 */
package com.quamero.jalnovan.logic.model

data class IntegralExchangeList(
    val records: List<IntegralExchangeEntity>
)
