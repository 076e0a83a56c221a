package com.quamero.jalnovan.logic.model

/**
* 党员用户
* */
data class PartyUser(
    val name: String,
    val nativePlace: String,
    val birthTime: String,
    val enterPartyTime: String,
    val partyBranch: String,
    val identityNum :String
)
