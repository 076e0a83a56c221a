/*
 * On success the callback receives an AMapLocation; on failure it receives a code and an error as
 * strings.
 */
package com.quamero.jalnovan.interface_

import com.amap.api.location.AMapLocation

interface OnGetLocationListener {
    fun onReceiveLocation(location: AMapLocation)
    fun onGetLocationFail(code: String, error: String)
}
