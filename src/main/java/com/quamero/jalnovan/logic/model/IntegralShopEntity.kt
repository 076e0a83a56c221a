/*
 * Carries one read-only tips string, and two instances are equal when their tips match.
 */
package com.quamero.jalnovan.logic.model

data class IntegralShopEntity(val tips: String)
