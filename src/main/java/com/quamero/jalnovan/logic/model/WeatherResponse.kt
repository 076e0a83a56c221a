/*
 * Bundles a non-null AMap location, the live weather report and the list of daily forecasts from
 * the AMap weather services.
 */
package com.quamero.jalnovan.logic.model

import com.amap.api.location.AMapLocation
import com.amap.api.services.weather.LocalDayWeatherForecast
import com.amap.api.services.weather.LocalWeatherLive

data class WeatherResponse(val amaplocation: AMapLocation,
                           val weatherLive: LocalWeatherLive,
                           val forecastWeather: List<LocalDayWeatherForecast>)
