/*
 * Read-only title, image URL and view type for one banner; every value is required.
 */
package com.quamero.jalnovan.entity

data class BannerEntity(
    val title: String,
    val imageUrl: String,
    val viewType: Int
)
