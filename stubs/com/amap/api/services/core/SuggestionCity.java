// Stand-in for AMap's search SDK: a city that has results when the searched area has none.
package com.amap.api.services.core;

public class SuggestionCity {
    private final String cityName;
    private final String cityCode;
    private final String adCode;
    private final int suggestionNum;

    public SuggestionCity(String cityName, String cityCode, String adCode, int suggestionNum) {
        this.cityName = cityName;
        this.cityCode = cityCode;
        this.adCode = adCode;
        this.suggestionNum = suggestionNum;
    }

    public String getCityName() { return cityName; }
    public String getCityCode() { return cityCode; }
    public String getAdCode() { return adCode; }
    public int getSuggestionNum() { return suggestionNum; }
}
