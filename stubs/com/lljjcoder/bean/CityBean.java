// Stand-in for CityPicker (com.lljjcoder), written from the app's callers only.
package com.lljjcoder.bean;

import java.util.ArrayList;

/** A city with its id (area code) and name. */
public class CityBean {
    private String id;
    private String name;

    private ArrayList<DistrictBean> districtList = new ArrayList<>();

    public ArrayList<DistrictBean> getDistrictList() { return districtList; }
    public void setDistrictList(ArrayList<DistrictBean> list) { districtList = list; }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
