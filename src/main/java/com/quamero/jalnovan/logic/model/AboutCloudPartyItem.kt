/*
 * Holds a title string paired with a url string as one immutable value.
 */
package com.quamero.jalnovan.logic.model

data class AboutCloudPartyItem(
        val title :String,
        val url :String
)
