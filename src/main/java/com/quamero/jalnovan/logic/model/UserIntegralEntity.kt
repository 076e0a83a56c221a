/*
 * Holds a totalBalance as an Int, tied to a record id and a userId.
 */
package com.quamero.jalnovan.logic.model

data class UserIntegralEntity(
    val id: Int,
    val userId: Int,
    val totalBalance: Int
)
