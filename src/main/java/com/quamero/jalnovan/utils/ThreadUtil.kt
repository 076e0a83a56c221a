package com.quamero.jalnovan.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** 后台线程池 */
class ThreadUtil private constructor() {
    private val executor: ExecutorService = Executors.newCachedThreadPool()

    fun execute(runnable: Runnable) {
        executor.execute(runnable)
    }

    companion object {
        private val INSTANCE by lazy { ThreadUtil() }

        @JvmStatic
        fun getInstance(): ThreadUtil = INSTANCE
    }
}
