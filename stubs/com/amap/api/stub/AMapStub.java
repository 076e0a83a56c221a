// Stand-in helper for the AMap SDK (maps, location, services, navi): the data file behind the
// search stand-ins, the device position read from settings and main-thread delivery.
package com.amap.api.stub;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class AMapStub {

    /** The result code of a search for which the data file has nothing. */
    public static final int NO_DATA = 1901;

    private static JSONObject data;
    private static Handler mainHandler;

    private AMapStub() {
    }

    /** Runs r on the main looper, as the SDK delivers its callbacks. */
    public static synchronized void post(Runnable r, long delayMillis) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.postDelayed(r, delayMillis);
    }

    public static synchronized void cancel(Runnable r) {
        if (mainHandler != null) {
            mainHandler.removeCallbacks(r);
        }
    }

    /** The data file: system property amap.data, else stubs/amap-data.json. */
    public static synchronized JSONObject data() {
        if (data == null) {
            File f = new File(System.getProperty("amap.data", "stubs/amap-data.json"));
            try {
                data = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                data = new JSONObject();
            }
        }
        return data;
    }

    public static JSONArray cities() {
        JSONArray a = data().optJSONArray("cities");
        return a == null ? new JSONArray() : a;
    }

    public static JSONArray pois() {
        JSONArray a = data().optJSONArray("pois");
        return a == null ? new JSONArray() : a;
    }

    /** A city whose name, short name, city code or ad code is the given text, or null. */
    public static JSONObject findCity(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String t = text.trim();
        JSONArray cities = cities();
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.optJSONObject(i);
            String name = c.optString("name");
            if (t.equals(name) || t.equals(c.optString("cityCode")) || t.equals(c.optString("adCode"))
                    || (name.endsWith("市") && t.equals(name.substring(0, name.length() - 1)))) {
                return c;
            }
        }
        return null;
    }

    /** {city, district} nearest to the point, by the district centres of the data file. */
    public static JSONObject[] nearest(double lat, double lon) {
        JSONObject bestCity = null;
        JSONObject bestDistrict = null;
        double best = Double.MAX_VALUE;
        JSONArray cities = cities();
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.optJSONObject(i);
            double d = distance(lat, lon, c.optDouble("lat"), c.optDouble("lon"));
            if (d < best) {
                best = d;
                bestCity = c;
                bestDistrict = null;
            }
            JSONArray ds = c.optJSONArray("districts");
            for (int j = 0; ds != null && j < ds.length(); j++) {
                JSONObject dj = ds.optJSONObject(j);
                double dd = distance(lat, lon, dj.optDouble("lat"), dj.optDouble("lon"));
                if (dd < best) {
                    best = dd;
                    bestCity = c;
                    bestDistrict = dj;
                }
            }
        }
        return new JSONObject[]{bestCity, bestDistrict};
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6378137.0;
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
