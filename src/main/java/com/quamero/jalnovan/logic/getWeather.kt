/*
 * Builds a WeatherResponse for the current location by first awaiting the location, then using its
 * city value for a live-weather search and a forecast search, and combining all three. Each async
 * is awaited right after it starts, so the lookups run one after another.
 */
package com.quamero.jalnovan.logic

import com.amap.api.services.weather.LocalDayWeatherForecast
import com.amap.api.services.weather.LocalWeatherLive
import com.quamero.jalnovan.logic.model.WeatherResponse
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun getWeather(): Result<WeatherResponse?> = coroutineScope {
    val locationz = async { LocationRepository.getLocation() }
    // A null location ends the call with a failure before any weather lookup starts.
    val locationResponseBody = locationz.await() ?: return@coroutineScope Result.failure(
        RuntimeException("location response body is null")
    )
    val aMapLocation = locationResponseBody.data

    val cityCode = aMapLocation.city
    val weatherlive = async { LocationRepository.weatherLiveSearch(cityCode) }
    val weatherlivedata = weatherlive.await()

    val searchforcastsweather = async { LocationRepository.searchforcastsweather(cityCode) }
    val searchforcastsweatherdata = searchforcastsweather.await()

    // If either weather result is null, the location is dropped and a failure is returned.
    if (weatherlivedata != null && searchforcastsweatherdata != null) {
        val localWeatherLive: LocalWeatherLive = weatherlivedata.data
        val forecastsCalld: List<LocalDayWeatherForecast> =
            searchforcastsweatherdata.data
        val weatherResponse = WeatherResponse(
            aMapLocation,
            localWeatherLive,
            forecastsCalld
        )
        Result.success(weatherResponse)

    } else {
        return@coroutineScope Result.failure(
            RuntimeException("weather response body is null")
        )
    }
}
