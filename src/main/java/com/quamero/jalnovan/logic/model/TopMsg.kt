/*
 * Wraps one content string as a value compared by that content.
 */
package com.quamero.jalnovan.logic.model

data class TopMsg(val content: String)
