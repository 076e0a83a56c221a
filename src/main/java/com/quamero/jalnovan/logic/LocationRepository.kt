/*
 * Turns three callback-based AMap requests, the current location and the live and forecast weather
 * for a city, into suspend functions. Each one suspends with suspendCoroutine, registers a
 * listener, starts the request and resumes the coroutine from that listener. Success comes back
 * wrapped in ResponseEntity with code 0 and an empty message, while every failure path resumes
 * with an exception, so callers catch errors rather than inspect the code. The object keeps no
 * state; every call builds its own query, search object and listener.
 */
package com.quamero.jalnovan.logic

import com.amap.api.location.AMapLocation
import com.amap.api.services.core.AMapException
import com.amap.api.services.weather.LocalDayWeatherForecast
import com.amap.api.services.weather.LocalWeatherForecastResult
import com.amap.api.services.weather.LocalWeatherLive
import com.amap.api.services.weather.LocalWeatherLiveResult
import com.amap.api.services.weather.WeatherSearch
import com.amap.api.services.weather.WeatherSearchQuery
import com.quamero.jalnovan.app.App
import com.quamero.jalnovan.interface_.OnGetLocationListener
import com.quamero.jalnovan.logic.model.ResponseEntity
import com.quamero.jalnovan.utils.AmapLocationUtil

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

object LocationRepository {

    /**
     * 获取当前位置
     */
    suspend fun getLocation(): ResponseEntity<AMapLocation> =
            suspendCoroutine { continuation ->
                AmapLocationUtil.getInstance(App.instance).getLocation(object : OnGetLocationListener {
                    // Resumes the suspended caller with the fix; only one callback may fire, and
                    // only once, because resuming a continuation a second time throws
                    // IllegalStateException.
                    override fun onReceiveLocation(amapLocation: AMapLocation) {
                        continuation.resume(ResponseEntity(0, "", amapLocation))
                    }

                    override fun onGetLocationFail(code: String, error: String) {
                        // The caller sees this as a thrown RuntimeException whose message carries
                        // the provider's code and error text.
                        continuation.resumeWithException(RuntimeException("getlocation faile code=${code} error=${error}"))
                    }

                })

            }

    /**
     * 搜索天气预报
     */
    suspend fun searchforcastsweather(city: String): ResponseEntity<List<LocalDayWeatherForecast>> =
            suspendCoroutine { continuation ->
                val query = WeatherSearchQuery(city, WeatherSearchQuery.WEATHER_TYPE_FORECAST)
                // A new WeatherSearch per call, so concurrent searches never share a listener or a
                // continuation.
                val weather = WeatherSearch(App.instance)
                weather.query = query
                weather.query = query
                // Only the forecast callback resumes; the live callback stays empty because the
                // query asks for forecast data, and the caller stays suspended until
                // onWeatherForecastSearched runs.
                weather.setOnWeatherSearchListener(object : WeatherSearch.OnWeatherSearchListener {
                    override fun onWeatherLiveSearched(p0: LocalWeatherLiveResult?, p1: Int) {
                    }

                    override fun onWeatherForecastSearched(p0: LocalWeatherForecastResult?, p1: Int) {
                        // Success needs a non-null result, the success code and a non-empty
                        // forecast list; a success code with an empty list still falls to the else
                        // branch below.
                        if (p0 != null && p1 == AMapException.CODE_AMAP_SUCCESS) {
                            if (p0.forecastResult != null && p0.forecastResult.weatherForecast != null
                                && p0.forecastResult.weatherForecast.isNotEmpty()) {
                                val weatherline = p0.forecastResult.weatherForecast
                                continuation.resume(ResponseEntity(0, "", weatherline))
                            } else {
                                continuation.resumeWithException(NullPointerException("getweather faile result is null"))
                            }
                        } else {
                            // A non-success code gets the same message as an empty result, so the
                            // code value is not passed on here.
                            continuation.resumeWithException(NullPointerException("getweather faile result is null"))
                        }
                    }
                })
                // Called after the query and listener are set, since the asynchronous request
                // depends on both.
                weather.searchWeatherAsyn()

            }


    /**
     * 获取当前实时天气
     */
    suspend fun weatherLiveSearch(city: String): ResponseEntity<LocalWeatherLive> =
            suspendCoroutine { continuation ->
                val query = WeatherSearchQuery(city, WeatherSearchQuery.WEATHER_TYPE_LIVE)
                val weather = WeatherSearch(App.instance)
                weather.query = query
                weather.query = query
                weather.setOnWeatherSearchListener(object : WeatherSearch.OnWeatherSearchListener {
                    override fun onWeatherLiveSearched(p0: LocalWeatherLiveResult?, p1: Int) {

                        // The code is checked before the result, and a failure message carries it;
                        // for example, a code of 5 gives "getweather faile code=5".
                        if (p1 == AMapException.CODE_AMAP_SUCCESS) {
                            // The safe call covers a null result object and a null liveResult
                            // alike, and both resume with the same exception.
                            if (p0?.liveResult != null) {
                                val weatherline = p0.liveResult
                                continuation.resume(ResponseEntity(0, "", weatherline))
                            } else {
                                continuation.resumeWithException(NullPointerException("getweather faile result is null"))
                            }
                        } else {
                            continuation.resumeWithException(NullPointerException("getweather faile code=${p1}"))
                        }
                    }

                    // Left empty because this query asks for live weather only.
                    override fun onWeatherForecastSearched(p0: LocalWeatherForecastResult?, p1: Int) {
                    }
                })
                weather.searchWeatherAsyn()

            }
}
