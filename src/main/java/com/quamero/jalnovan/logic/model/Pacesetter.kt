/*
 * Holds one entry's name, type and amount, all kept as strings.
 */
package com.quamero.jalnovan.logic.model

data class Pacesetter(val name: String, val pacesetterType: String, val amount: String)
