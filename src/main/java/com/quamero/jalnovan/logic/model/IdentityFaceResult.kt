/*
 * Immutable holder for one verifyResult string, with equality by value.
 */
package com.quamero.jalnovan.logic.model

data class IdentityFaceResult(
    val verifyResult: String
)
