// Stand-in for AMap's search SDK: reverse geocoding answers with the city/district of
// stubs/amap-data.json nearest to the point, delivered on the main looper to the listener set
// at that time. A data file without cities answers AMapStub.NO_DATA.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.stub.AMapStub;

import org.json.JSONObject;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        AMapStub.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                // The query's radius and coordinate type are not read here, unlike AMap, where
                // they set the search range and the coordinate system of the input point.
                JSONObject[] near = AMapStub.nearest(query.getPoint().getLatitude(), query.getPoint().getLongitude());
                if (near[0] == null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(query, null), AMapStub.NO_DATA);
                    return;
                }
                JSONObject d = near[1] == null ? new JSONObject() : near[1];
                RegeocodeAddress a = new RegeocodeAddress();
                a.province = near[0].optString("province");
                a.city = near[0].optString("name");
                a.district = d.optString("name");
                a.cityCode = near[0].optString("cityCode");
                a.adCode = d.optString("adCode", near[0].optString("adCode"));
                a.formatAddress = a.province + a.city + a.district + d.optString("street");
                listener.onRegeocodeSearched(new RegeocodeResult(query, a), AMapException.CODE_AMAP_SUCCESS);
            }
        }, 0);
    }
}
