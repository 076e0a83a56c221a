// Stand-in for AMap's search SDK: the live weather of a city.
package com.amap.api.services.weather;

public class LocalWeatherLive {
    String province, city, adCode, weather, temperature, windDirection, windPower, humidity, reportTime;

    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getAdCode() { return adCode; }
    public String getWeather() { return weather; }
    public String getTemperature() { return temperature; }
    public String getWindDirection() { return windDirection; }
    public String getWindPower() { return windPower; }
    public String getHumidity() { return humidity; }
    public String getReportTime() { return reportTime; }
}
