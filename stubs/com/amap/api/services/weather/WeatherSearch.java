// Stand-in for AMap's search SDK: weather answers come from the cities of stubs/amap-data.json
// (their "live" and "forecast" entries; forecast days are dated from today), delivered on the
// main looper to the listener set at that time. An unknown city answers AMapStub.NO_DATA.
package com.amap.api.services.weather;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.stub.AMapStub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WeatherSearch {

    public interface OnWeatherSearchListener {
        void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode);

        void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode);
    }

    private WeatherSearchQuery query;
    private OnWeatherSearchListener listener;

    /**
     * The context is ignored in this stub, while the SDK uses it to make its network requests.
     */
    public WeatherSearch(Context context) {
    }

    public WeatherSearchQuery getQuery() { return query; }
    public void setQuery(WeatherSearchQuery query) { this.query = query; }
    public void setOnWeatherSearchListener(OnWeatherSearchListener listener) { this.listener = listener; }

    public void searchWeatherAsyn() {
        final WeatherSearchQuery q = query;
        AMapStub.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null || q == null) {
                    return;
                }
                JSONObject city = AMapStub.findCity(q.getCity());
                int code = city == null ? AMapStub.NO_DATA : AMapException.CODE_AMAP_SUCCESS;
                if (q.getType() == WeatherSearchQuery.WEATHER_TYPE_FORECAST) {
                    listener.onWeatherForecastSearched(new LocalWeatherForecastResult(q, city == null ? null : forecast(city)), code);
                } else {
                    listener.onWeatherLiveSearched(new LocalWeatherLiveResult(q, city == null ? null : live(city)), code);
                }
            }
        }, 0);
    }

    /**
     * The report time here is the current local time with minutes and seconds set to zero, so
     * 14:37:52 gives 14:00:00, rather than a time sent by the weather service.
     */
    private static String reportTime() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(c.getTime());
    }

    private static LocalWeatherLive live(JSONObject city) {
        JSONObject j = city.optJSONObject("live");
        if (j == null) {
            return null;
        }
        LocalWeatherLive w = new LocalWeatherLive();
        w.province = city.optString("province");
        w.city = city.optString("name");
        w.adCode = city.optString("adCode");
        w.weather = j.optString("weather");
        w.temperature = j.optString("temperature");
        w.windDirection = j.optString("windDirection");
        w.windPower = j.optString("windPower");
        w.humidity = j.optString("humidity");
        w.reportTime = reportTime();
        return w;
    }

    private static LocalWeatherForecast forecast(JSONObject city) {
        LocalWeatherForecast f = new LocalWeatherForecast();
        f.province = city.optString("province");
        f.city = city.optString("name");
        f.adCode = city.optString("adCode");
        f.reportTime = reportTime();
        JSONArray days = city.optJSONArray("forecast");
        Calendar c = Calendar.getInstance();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        for (int i = 0; days != null && i < days.length(); i++) {
            JSONObject j = days.optJSONObject(i);
            LocalDayWeatherForecast d = new LocalDayWeatherForecast();
            d.date = fmt.format(c.getTime());
            int dow = c.get(Calendar.DAY_OF_WEEK);
            d.week = String.valueOf(dow == Calendar.SUNDAY ? 7 : dow - 1);
            d.dayWeather = j.optString("dayWeather");
            d.nightWeather = j.optString("nightWeather");
            d.dayTemp = j.optString("dayTemp");
            d.nightTemp = j.optString("nightTemp");
            f.weatherForecast.add(d);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return f;
    }
}
