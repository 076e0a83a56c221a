// Stand-in for AMap's location SDK. There is no device position here: a fix is read from the
// settings amap.lat / amap.lon (default 30.0 / 120.0), amap.province, amap.city, amap.district,
// amap.cityCode, amap.adCode, amap.address (unset ones come from the nearest city/district of
// stubs/amap-data.json) and amap.errorCode / amap.errorInfo (default 0: a good fix). Fixes are
// delivered on the main looper: once, or every option interval until stopLocation.
package com.amap.api.location;

import android.content.Context;

import com.amap.api.stub.AMapStub;

import org.json.JSONObject;

public class AMapLocationClient {

    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;
    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            // The fix is built from system properties, never from GPS or network positioning as in
            // the real SDK.
            AMapLocation location = currentLocation(option.isNeedAddress());
            if (option.isOnceLocation()) {
                started = false;
            } else {
                AMapStub.post(this, Math.max(1000, option.getInterval()));
            }
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    /**
     * Empty, as is updatePrivacyAgree, so no consent is needed here; the real SDK's client
     * constructor throws until consent has been given.
     */
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option == null ? new AMapLocationClientOption() : option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        AMapStub.cancel(deliver);
        started = true;
        AMapStub.post(deliver, 0);
    }

    public void stopLocation() {
        started = false;
        AMapStub.cancel(deliver);
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    public boolean isStarted() {
        return started;
    }

    /** The fix the settings describe. */
    static AMapLocation currentLocation(boolean withAddress) {
        AMapLocation l = new AMapLocation("lbs");
        double lat = Double.parseDouble(System.getProperty("amap.lat", "30.0"));
        double lon = Double.parseDouble(System.getProperty("amap.lon", "120.0"));
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        int code = Integer.parseInt(System.getProperty("amap.errorCode", "0"));
        l.setErrorCode(code);
        l.setErrorInfo(System.getProperty("amap.errorInfo", code == 0 ? "success" : "location failed"));
        if (code == 0 && withAddress) {
            JSONObject[] near = AMapStub.nearest(lat, lon);
            JSONObject c = near[0] == null ? new JSONObject() : near[0];
            JSONObject d = near[1] == null ? new JSONObject() : near[1];
            l.setProvince(System.getProperty("amap.province", c.optString("province")));
            l.setCity(System.getProperty("amap.city", c.optString("name")));
            l.setDistrict(System.getProperty("amap.district", d.optString("name")));
            l.setCityCode(System.getProperty("amap.cityCode", c.optString("cityCode")));
            l.setAdCode(System.getProperty("amap.adCode", d.optString("adCode", c.optString("adCode"))));
            l.setAddress(System.getProperty("amap.address",
                    l.getProvince() + l.getCity() + l.getDistrict() + d.optString("street")));
        }
        return l;
    }
}
