// Stand-in for AMap's navigation SDK. The route page needs AMap's native navigation engine,
// which is not here: a request is recorded (and logged) instead of opening the page.
package com.amap.api.navi;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();
    private final List<AmapNaviParams> routeRequests = Collections.synchronizedList(new ArrayList<AmapNaviParams>());

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        routeRequests.add(params);
        Log.i("AmapNaviPage", "showRouteActivity " + params);
    }

    /** The route pages asked for so far, oldest first. */
    public List<AmapNaviParams> getRouteRequests() {
        return new ArrayList<>(routeRequests);
    }
}
