/*
 * Runs a request block inside a LiveData builder and emits its Result, turning thrown exceptions
 * into failures.
 */
package com.quamero.jalnovan.logic

import androidx.lifecycle.LiveDataScope

//返回处发起一个协程并对协程中的API请求结果进行封装
suspend fun <T> LiveDataScope<Result<T>>.repositoryFire(block: suspend () -> Result<T>) {
    val result = try {
        block()
    } catch (e: Exception) {
        Result.failure<T>(e)
    }
    emit(result)
}
