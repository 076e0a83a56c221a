// Stand-in for the ALCT SDK: a reported position (Baidu coordinates, address text, time).
package com.beltara.mdp.model;

import com.google.gson.annotations.SerializedName;

public class Location {

    @SerializedName("baiduLatitude")
    private double baiduLatitude;

    @SerializedName("baiduLongitude")
    private double baiduLongitude;

    @SerializedName("location")
    private String location;

    @SerializedName("time")
    private String time;

    public double getBaiduLatitude() { return baiduLatitude; }
    public void setBaiduLatitude(double baiduLatitude) { this.baiduLatitude = baiduLatitude; }
    public double getBaiduLongitude() { return baiduLongitude; }
    public void setBaiduLongitude(double baiduLongitude) { this.baiduLongitude = baiduLongitude; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }

    @Override
    public String toString() {
        return "Location{" + baiduLatitude + "," + baiduLongitude + " " + location + " @" + time + "}";
    }
}
