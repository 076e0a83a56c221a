/*
 * Hands out Dispatchers.IO each time it is invoked, as a callable object.
 */
package com.quamero.jalnovan.logic

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object RepositoryDefaultDispatcher : () -> CoroutineDispatcher {
    override fun invoke(): CoroutineDispatcher = Dispatchers.IO
}
