// Stand-in for AMap's search SDK: districts come from stubs/amap-data.json (cities and their
// districts, matched by name, short name or ad code), delivered on the main looper. No match
// answers with AMapStub.NO_DATA.
package com.amap.api.services.district;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.stub.AMapStub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class DistrictSearch {

    public interface OnDistrictSearchListener {
        void onDistrictSearched(DistrictResult result);
    }

    private DistrictSearchQuery query;
    private OnDistrictSearchListener listener;

    public DistrictSearch(Context context) {
    }

    public DistrictSearchQuery getQuery() { return query; }
    public void setQuery(DistrictSearchQuery query) { this.query = query; }
    public void setOnDistrictSearchListener(OnDistrictSearchListener listener) { this.listener = listener; }

    public void searchDistrictAsyn() {
        final DistrictSearchQuery q = query;
        AMapStub.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null || q == null) {
                    return;
                }
                ArrayList<DistrictItem> found = new ArrayList<>();
                JSONArray cities = AMapStub.cities();
                for (int i = 0; i < cities.length(); i++) {
                    JSONObject c = cities.optJSONObject(i);
                    add(found, c, q);
                    JSONArray ds = c.optJSONArray("districts");
                    for (int j = 0; ds != null && j < ds.length(); j++) {
                        add(found, ds.optJSONObject(j), q);
                    }
                }
                AMapException e = found.isEmpty()
                        ? new AMapException(AMapStub.NO_DATA, "no district named " + q.getKeywords())
                        : new AMapException(AMapException.CODE_AMAP_SUCCESS, "success");
                listener.onDistrictSearched(new DistrictResult(q, found, e));
            }
        }, 0);
    }

    private static void add(ArrayList<DistrictItem> found, JSONObject d, DistrictSearchQuery q) {
        String k = q.getKeywords() == null ? "" : q.getKeywords().trim();
        String name = d.optString("name");
        String shortName = name.length() > 2 ? name.substring(0, name.length() - 1) : name;
        if (k.isEmpty() || !(k.equals(name) || k.equals(shortName) || k.equals(d.optString("adCode")))) {
            return;
        }
        String[] boundary = new String[0];
        JSONArray b = d.optJSONArray("boundary");
        if (q.isShowBoundary() && b != null) {
            boundary = new String[b.length()];
            for (int i = 0; i < b.length(); i++) {
                boundary[i] = b.optString(i);
            }
        }
        found.add(new DistrictItem(name, d.optString("adCode"), new LatLonPoint(d.optDouble("lat"), d.optDouble("lon")), boundary));
    }
}
