// Stand-in for CityPicker (com.lljjcoder), written from the app's callers only.
package com.lljjcoder.citywheel;

/** Picker settings: title, confirm colour, the province/city/district it opens on, cyclic wheels. */
public class CityConfig {
    private final String title;
    private final String confirmTextColor;
    private final String defaultProvinceName;
    private final String defaultCityName;
    private final String defaultDistrict;
    private final boolean provinceCyclic;
    private final boolean cityCyclic;
    private final boolean districtCyclic;

    private CityConfig(Builder b) {
        title = b.title;
        confirmTextColor = b.confirmTextColor;
        defaultProvinceName = b.province;
        defaultCityName = b.city;
        defaultDistrict = b.district;
        provinceCyclic = b.provinceCyclic;
        cityCyclic = b.cityCyclic;
        districtCyclic = b.districtCyclic;
    }

    public String getTitle() { return title; }
    public String getConfirmTextColorStr() { return confirmTextColor; }
    public String getDefaultProvinceName() { return defaultProvinceName; }
    public String getDefaultCityName() { return defaultCityName; }
    public String getDefaultDistrict() { return defaultDistrict; }
    public boolean isProvinceCyclic() { return provinceCyclic; }
    public boolean isCityCyclic() { return cityCyclic; }
    public boolean isDistrictCyclic() { return districtCyclic; }

    public static class Builder {
        private String title = "选择地区";
        private String confirmTextColor = "#0000FF";
        private String province;
        private String city;
        private String district;
        private boolean provinceCyclic = true;
        private boolean cityCyclic = true;
        private boolean districtCyclic = true;

        public Builder title(String title) { this.title = title; return this; }
        public Builder confirTextColor(String color) { confirmTextColor = color; return this; }
        public Builder province(String name) { province = name; return this; }
        public Builder city(String name) { city = name; return this; }
        public Builder district(String name) { district = name; return this; }
        public Builder provinceCyclic(boolean cyclic) { provinceCyclic = cyclic; return this; }
        public Builder cityCyclic(boolean cyclic) { cityCyclic = cyclic; return this; }
        public Builder districtCyclic(boolean cyclic) { districtCyclic = cyclic; return this; }

        public CityConfig build() { return new CityConfig(this); }
    }
}
