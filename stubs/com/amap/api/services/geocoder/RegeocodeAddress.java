// Stand-in for AMap's search SDK: the address found for a coordinate.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    String province, city, district, cityCode, adCode, formatAddress;

    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getCityCode() { return cityCode; }
    public String getAdCode() { return adCode; }
    public String getFormatAddress() { return formatAddress; }
}
