/*
 * Pairs an AMapLocation fix with the driver's balance as a Double.
 */
package com.quamero.jalnovan.logic.model

import com.amap.api.location.AMapLocation

data class OilResult(val amapLocation: AMapLocation, val driverBalance: Double)
