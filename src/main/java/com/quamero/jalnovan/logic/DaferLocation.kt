/*
 * Exposes the repository's location lookup as a top-level suspending function.
 */
package com.quamero.jalnovan.logic

suspend fun daferLocation() = LocationRepository.getLocation()
