// Stand-in for CityPicker (com.lljjcoder), written from the app's callers only.
package com.lljjcoder.bean;

import java.util.ArrayList;

/** A province with its id (area code) and name. */
public class ProvinceBean {
    private String id;
    private String name;

    private ArrayList<CityBean> cityList = new ArrayList<>();

    public ArrayList<CityBean> getCityList() { return cityList; }
    public void setCityList(ArrayList<CityBean> list) { cityList = list; }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
