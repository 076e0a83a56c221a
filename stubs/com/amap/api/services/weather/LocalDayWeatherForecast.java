// Stand-in for AMap's search SDK: one day of a city's forecast (week: 1 = Monday … 7 = Sunday).
package com.amap.api.services.weather;

public class LocalDayWeatherForecast {
    String date, week, dayWeather, nightWeather, dayTemp, nightTemp;

    public String getDate() { return date; }
    public String getWeek() { return week; }
    public String getDayWeather() { return dayWeather; }
    public String getNightWeather() { return nightWeather; }
    public String getDayTemp() { return dayTemp; }
    public String getNightTemp() { return nightTemp; }
}
