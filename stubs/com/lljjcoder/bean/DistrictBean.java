// Stand-in for CityPicker (com.lljjcoder), written from the app's callers only.
package com.lljjcoder.bean;

/** A district with its id (area code) and name. */
public class DistrictBean {
    private String id;
    private String name;


    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
