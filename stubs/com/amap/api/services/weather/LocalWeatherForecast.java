// Stand-in for AMap's search SDK: a city's forecast.
package com.amap.api.services.weather;

import java.util.ArrayList;
import java.util.List;

public class LocalWeatherForecast {
    String province, city, adCode, reportTime;
    final List<LocalDayWeatherForecast> weatherForecast = new ArrayList<>();

    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getAdCode() { return adCode; }
    public String getReportTime() { return reportTime; }
    public List<LocalDayWeatherForecast> getWeatherForecast() { return weatherForecast; }
}
