/*
 * Immutable value holding a banner's title, image resource id and view type.
 */
package com.quamero.jalnovan.entity

data class BannerEntityTest(
        val title: String,
        val imageRes: Int,
        val viewType: Int
)
