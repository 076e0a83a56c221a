/*
 * Carries a single content string, so equality and copy depend on it alone.
 */
package com.quamero.jalnovan.logic.model

data class IntegralRecordEntity(val content: String)
