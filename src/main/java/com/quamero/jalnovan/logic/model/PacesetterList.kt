/*
 * Wraps Pacesetter entries in a single records list.
 */
package com.quamero.jalnovan.logic.model

data class PacesetterList(val records: List<Pacesetter>)
