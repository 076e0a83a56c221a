/*
 * Builds a new IoMainScheduler for the caller's element type T.
 */
package com.jalnovan.library.utils

object SchedulerUtils {
    fun <T> ioToMain(): IoMainScheduler<T> {
        return IoMainScheduler<T>()
    }
}
