/*
 * Describes a task by its title, its des text and an integer type code.
 */
package com.quamero.jalnovan.logic.model

data class IntegralTaskEntity(
	val title: String,
	val des: String,
	val type: Int
)
