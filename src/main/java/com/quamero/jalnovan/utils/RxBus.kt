/*
 * Application-wide event bus: code calls send on the shared instance to publish an EventEntity,
 * and subscribers of toObservable receive each event sent after they subscribe, with no replay.
 */
package com.quamero.jalnovan.utils

import com.quamero.jalnovan.entity.EventEntity
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.processors.FlowableProcessor
import io.reactivex.rxjava3.processors.PublishProcessor

class RxBus private constructor() {
    /**
     * toSerialized makes onNext calls from different threads reach subscribers one at a time.
     */
    private val bus: FlowableProcessor<Any> =
        PublishProcessor.create<Any>().toSerialized() // 解决并发

    // 提供了一个新的事件
    fun send(obj: EventEntity) {
        bus.onNext(obj)
    }

    /**
     * Returns the processor itself, typed as Any, so subscribers get items typed Any even though
     * send accepts only EventEntity.
     */
    fun toObservable(): Flowable<Any> {
        return bus
    }

    companion object {
        /**
         * SYNCHRONIZED lazy creates exactly one bus, even when first accessed from several threads
         * at once.
         */
        @get:JvmName("busInstance")
        val instance: RxBus by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            RxBus()
        }

        /** Callers use both RxBus.instance and RxBus.getInstance(). */
        fun getInstance(): RxBus = instance
    }
}
