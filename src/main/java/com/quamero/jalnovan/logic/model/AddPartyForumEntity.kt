/*
 * Pairs a RequestEntity with a mutable java.util.ArrayList of image strings.
 */
package com.quamero.jalnovan.logic.model

import java.util.ArrayList

data class AddPartyForumEntity(
    val entity: RequestEntity,
    val imageList: ArrayList<String>
)
