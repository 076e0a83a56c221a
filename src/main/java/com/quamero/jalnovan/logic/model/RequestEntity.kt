/*
 * Keeps header pairs apart from the other string key-value pairs.
 */
package com.quamero.jalnovan.logic.model

data class RequestEntity(
    val headers: Map<String,String>,
    val map: Map<String,String>
)
