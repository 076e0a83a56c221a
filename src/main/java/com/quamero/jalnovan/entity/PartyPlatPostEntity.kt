/*
 * Holds a post title, with a count that defaults to zero.
 */
package com.quamero.jalnovan.entity

data class PartyPlatPostEntity constructor(val title: String, val count: Int = 0)
