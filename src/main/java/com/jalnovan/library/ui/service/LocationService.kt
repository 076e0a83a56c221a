/*
 * Takes single AMap location fixes for bound callers and passes each one to one registered
 * listener. Binding starts a fix at once, and the MyBind handed back lets callers ask for more
 * through startLocationService(). The client is built on the first request, reused after that and
 * torn down in onDestroy.
 */
package com.jalnovan.library.ui.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener

/**
 * Bound service that takes a location fix when bound and again on each startLocationService(),
 * and hands every fix to the listener set on it.
 */
class LocationService : Service(), AMapLocationListener {
    /**
     * Built by the first startLocation() call, reused by every later call, and set to null in
     * onDestroy.
     */
    private var client: AMapLocationClient? = null
    /**
     * Only one listener is kept, so setting another replaces it; fixes that arrive while none is
     * set are dropped.
     */
    private var listener: OnLocationListener? = null
    private val binder = MyBind()

    interface OnLocationListener {
        fun onLocationReceive(amapLocation: AMapLocation?)
    }

    fun setOnLocationListener(listener: OnLocationListener) {
        this.listener = listener
    }

    inner class MyBind : Binder() {
        val service: LocationService
            get() = this@LocationService

        fun startLocationService() {
            this@LocationService.startLocation()
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        startLocation()
        return binder
    }

    /**
     * With once-location mode on, each startLocation() on the client should yield one fix, which
     * reaches onLocationChanged because this service is the client's listener.
     */
    private fun startLocation() {
        if (client == null) {
            client = AMapLocationClient(applicationContext)
            val option = AMapLocationClientOption()
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            option.setOnceLocation(true)
            client!!.setLocationListener(this)
            client!!.setLocationOption(option)
        }
        client!!.startLocation()
    }

    override fun onLocationChanged(location: AMapLocation?) {
        listener?.onLocationReceive(location)
    }

    /**
     * The null-safe calls cover a client that was never created.
     */
    override fun onDestroy() {
        client?.stopLocation()
        client?.unRegisterLocationListener(this)
        client?.onDestroy()
        client = null
        super.onDestroy()
    }
}
