package com.quamero.jalnovan.logic

import com.amap.api.location.AMapLocation
import com.amap.api.services.weather.LocalWeatherLive
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun getWeatherInfo() : Result<LocalWeatherLive> = coroutineScope {
    // Each async is awaited at once, so these run one after another; the weather search needs the
    // city from the returned location.
    val locationResponse = async { LocationRepository.getLocation() }.await()
    if (  locationResponse != null ) {
        val weatherResponse = async {
            LocationRepository.weatherLiveSearch(
                (locationResponse.data as AMapLocation).city
            )
        }.await()
        if (weatherResponse != null) {
            Result.success(weatherResponse.data as LocalWeatherLive)
        } else {
            Result.failure(RuntimeException("weather response body is null"))
        }
    } else {
        Result.failure(RuntimeException("location response body is null"))
    }
}
