/*
 * Groups the alctkey, alctsecret and alctcode strings into one immutable value.
 */
package com.quamero.jalnovan.logic.model

data class AlctEntity(
        val alctkey:String,
        val alctsecret:String,
        val alctcode:String
)
