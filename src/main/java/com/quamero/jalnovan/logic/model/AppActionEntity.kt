/*
 * Pairs an AppActionRes with a PartyUserVerify, and either one may be null.
 */
package com.quamero.jalnovan.logic.model

data class AppActionEntity(
        val action: AppActionRes?,
        val partyUser : PartyUserVerify?
)
