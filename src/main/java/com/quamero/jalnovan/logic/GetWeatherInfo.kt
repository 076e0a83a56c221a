/*
 * Looks up the current location, then searches live weather for its city, returning the weather
 * data or a failure whose message names which lookup returned null.
 */
package com.quamero.jalnovan.logic

import com.amap.api.services.weather.LocalWeatherLive
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun getWeatherInfo() : Result<LocalWeatherLive> = coroutineScope {
    val locationResponse = async { LocationRepository.getLocation() }.await()
    if (  locationResponse != null ) {
        // Awaiting each async at once runs the lookups in sequence, since the search needs the
        // located city.
        val weatherResponse = async {
            LocationRepository.weatherLiveSearch(
                locationResponse.data.city
            )
        }.await()
        if (weatherResponse != null) {
            Result.success(weatherResponse.data)
        } else {
            Result.failure(RuntimeException("weather response body is null"))
        }
    } else {
        Result.failure(RuntimeException("location response body is null"))
    }
}
