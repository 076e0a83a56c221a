/*
 * Immutable pair of a banner title and its content text.
 */
package com.quamero.jalnovan.entity

data class BannerNotifyEntity(
        val title: String,
        val content: String
)
