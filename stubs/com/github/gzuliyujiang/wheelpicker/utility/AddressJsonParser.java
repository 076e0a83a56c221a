// Stand-in for AndroidPicker (com.github.gzuliyujiang.wheelpicker), written from the app's callers only.
package com.github.gzuliyujiang.wheelpicker.utility;

import com.github.gzuliyujiang.wheelpicker.contract.AddressParser;
import com.github.gzuliyujiang.wheelpicker.entity.CityEntity;
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity;
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Parses a JSON array of provinces; the Builder names the fields each level uses. */
public class AddressJsonParser implements AddressParser {
    private final Builder b;

    private AddressJsonParser(Builder builder) { b = builder; }

    @Override
    public List<ProvinceEntity> parseData(String text) {
        List<ProvinceEntity> provinces = new ArrayList<>();
        try {
            JSONArray pa = new JSONArray(text);
            for (int i = 0; i < pa.length(); i++) {
                JSONObject po = pa.getJSONObject(i);
                ProvinceEntity p = new ProvinceEntity();
                p.setCode(po.optString(b.provinceCodeField));
                p.setName(po.optString(b.provinceNameField));
                JSONArray ca = po.optJSONArray(b.provinceChildField);
                for (int j = 0; ca != null && j < ca.length(); j++) {
                    JSONObject co = ca.getJSONObject(j);
                    CityEntity c = new CityEntity();
                    c.setCode(co.optString(b.cityCodeField));
                    c.setName(co.optString(b.cityNameField));
                    JSONArray ta = co.optJSONArray(b.cityChildField);
                    for (int k = 0; ta != null && k < ta.length(); k++) {
                        JSONObject to = ta.getJSONObject(k);
                        CountyEntity t = new CountyEntity();
                        t.setCode(to.optString(b.countyCodeField));
                        t.setName(to.optString(b.countyNameField));
                        c.getCountyList().add(t);
                    }
                    p.getCityList().add(c);
                }
                provinces.add(p);
            }
        } catch (JSONException e) {
            // malformed text: what was read so far
        }
        return provinces;
    }

    public static class Builder {
        String provinceCodeField = "code", provinceNameField = "name", provinceChildField = "city";
        String cityCodeField = "code", cityNameField = "name", cityChildField = "area";
        String countyCodeField = "code", countyNameField = "name";

        public Builder provinceCodeField(String f) { provinceCodeField = f; return this; }
        public Builder provinceNameField(String f) { provinceNameField = f; return this; }
        public Builder provinceChildField(String f) { provinceChildField = f; return this; }
        public Builder cityCodeField(String f) { cityCodeField = f; return this; }
        public Builder cityNameField(String f) { cityNameField = f; return this; }
        public Builder cityChildField(String f) { cityChildField = f; return this; }
        public Builder countyCodeField(String f) { countyCodeField = f; return this; }
        public Builder countyNameField(String f) { countyNameField = f; return this; }

        public AddressJsonParser build() { return new AddressJsonParser(this); }
    }
}
