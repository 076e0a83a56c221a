// Stand-in for AMap's search SDK: POIs come from the "pois" of stubs/amap-data.json, filtered
// by the query (keyword in name/type/address, category in type, city by name or code) and the
// bound (distance from its centre), nearest first when the bound asks for it, paged by
// pageSize/pageNum (pages 0 and 1 are both the first). With no hit, the cities that have hits
// for the keyword come back as suggestions. Delivered on the main looper.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.stub.AMapStub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        /**
         * Nothing in this stub ever calls this method; in AMap it answers searchPOIIdAsyn, which
         * this class lacks.
         */
        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public String getQueryString() { return keyword; }
        public String getCategory() { return category; }
        public String getCity() { return city; }
        public int getPageSize() { return pageSize; }
        public void setPageSize(int pageSize) { this.pageSize = pageSize; }
        public int getPageNum() { return pageNum; }
        public void setPageNum(int pageNum) { this.pageNum = pageNum; }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;
        private final boolean isDistanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
            this.isDistanceSort = isDistanceSort;
        }

        public LatLonPoint getCenter() { return center; }
        public int getRange() { return radiusInMeters; }
        public boolean isDistanceSort() { return isDistanceSort; }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    /**
     * The context is ignored here, unlike AMap's PoiSearch, which uses it for its network
     * requests.
     */
    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public SearchBound getBound() { return bound; }
    public void setBound(SearchBound bound) { this.bound = bound; }
    public void setOnPoiSearchListener(OnPoiSearchListener listener) { this.listener = listener; }

    public void searchPOIAsyn() {
        final Query q = query;
        final SearchBound b = bound;
        AMapStub.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // The code is always success here, even with no hits, whereas AMap passes an
                    // error code when a request fails.
                    listener.onPoiSearched(search(q, b), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        }, 0);
    }

    private static boolean has(String text, String part) {
        return text != null && part != null && text.contains(part);
    }

    private static boolean matches(JSONObject p, Query q) {
        String k = q.getQueryString() == null ? "" : q.getQueryString().trim();
        String c = q.getCategory() == null ? "" : q.getCategory().trim();
        if (!k.isEmpty() && !(has(p.optString("title"), k) || has(p.optString("type"), k) || has(p.optString("address"), k))) {
            return false;
        }
        return c.isEmpty() || has(p.optString("type"), c);
    }

    private static boolean inCity(JSONObject p, Query q) {
        String city = q.getCity() == null ? "" : q.getCity().trim();
        if (city.isEmpty()) {
            return true;
        }
        JSONObject c = AMapStub.findCity(city);
        return c != null && c.optString("name").equals(p.optString("city"));
    }

    static PoiResult search(Query q, final SearchBound b) {
        final ArrayList<PoiItem> hits = new ArrayList<>();
        Map<String, Integer> elsewhere = new LinkedHashMap<>();
        JSONArray pois = AMapStub.pois();
        for (int i = 0; i < pois.length(); i++) {
            JSONObject p = pois.optJSONObject(i);
            if (!matches(p, q)) {
                continue;
            }
            double lat = p.optDouble("lat");
            double lon = p.optDouble("lon");
            int distance = -1;
            if (b != null && b.getCenter() != null) {
                distance = (int) Math.round(AMapStub.distance(b.getCenter().getLatitude(), b.getCenter().getLongitude(), lat, lon));
            }
            if (inCity(p, q) && (distance < 0 || distance <= b.getRange())) {
                PoiItem item = new PoiItem(p.optString("id"), new LatLonPoint(lat, lon), p.optString("title"), p.optString("address"));
                item.setDistance(distance);
                hits.add(item);
            } else {
                String city = p.optString("city");
                elsewhere.put(city, elsewhere.containsKey(city) ? elsewhere.get(city) + 1 : 1);
            }
        }
        if (b != null && b.isDistanceSort()) {
            Collections.sort(hits, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem c) {
                    return Integer.compare(a.getDistance(), c.getDistance());
                }
            });
        }
        int size = Math.max(1, q.getPageSize());
        int from = (Math.max(1, q.getPageNum()) - 1) * size;
        ArrayList<PoiItem> page = new ArrayList<>(hits.subList(Math.min(from, hits.size()), Math.min(from + size, hits.size())));
        List<SuggestionCity> suggestions = new ArrayList<>();
        if (hits.isEmpty()) {
            for (Map.Entry<String, Integer> e : elsewhere.entrySet()) {
                JSONObject c = AMapStub.findCity(e.getKey());
                suggestions.add(new SuggestionCity(e.getKey(), c == null ? "" : c.optString("cityCode"),
                        c == null ? "" : c.optString("adCode"), e.getValue()));
            }
        }
        return new PoiResult(q, page, suggestions, (hits.size() + size - 1) / size);
    }
}
