/*
 * Holds a short and a long form of a URL, either of which may be null.
 */
package com.quamero.jalnovan.logic.model

data class ManualSignUrl(
    val shortUrl: String?,
    val longUrl: String?
)
