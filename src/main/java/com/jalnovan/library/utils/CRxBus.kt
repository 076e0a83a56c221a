package com.jalnovan.library.utils

import com.jalnovan.library.entity.RxBusEvent
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * Event bus of the library module: send publishes an RxBusEvent, toObservable delivers every event
 * sent after subscribing.
 */
class CRxBus private constructor() {
    private val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun send(event: RxBusEvent) {
        bus.onNext(event)
    }

    fun toObservable(): Observable<Any> = bus

    companion object {
        private val sInstance: CRxBus by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CRxBus() }

        @JvmStatic
        fun getInstance(): CRxBus = sInstance
    }
}
