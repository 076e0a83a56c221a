/*
 * Calling getWeather sets the trigger, and the switchMap swaps in a fresh Repository.getWeather()
 * LiveData for observers.
 */
package com.quamero.jalnovan.ui.weather

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap

import com.quamero.jalnovan.logic.Repository

class WeatherViewModel : ViewModel() {

    private val getWeather = MutableLiveData<String>()

    val getWeatherLiveData = getWeather.switchMap {
        Repository.getWeather()
    }

    fun getWeather() {
        // The switchMap ignores this value, so setting it only starts a new fetch.
        getWeather.value = ""
    }

}
