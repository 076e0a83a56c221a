// Stand-in for AMap's search SDK: the answer to a district request.
package com.amap.api.services.district;

import com.amap.api.services.core.AMapException;

import java.util.ArrayList;

public class DistrictResult {
    private final DistrictSearchQuery query;
    private final ArrayList<DistrictItem> district;
    private final AMapException aMapException;

    DistrictResult(DistrictSearchQuery query, ArrayList<DistrictItem> district, AMapException e) {
        this.query = query;
        this.district = district;
        this.aMapException = e;
    }

    public DistrictSearchQuery getQuery() { return query; }
    public ArrayList<DistrictItem> getDistrict() { return district; }
    public AMapException getAMapException() { return aMapException; }
}
