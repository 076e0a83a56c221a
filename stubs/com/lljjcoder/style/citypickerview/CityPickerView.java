// Stand-in for CityPicker (com.lljjcoder), written from the app's callers only.
package com.lljjcoder.style.citypickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Province / city / district picker shown in a plain Dialog with three linked NumberPickers; it
 * opens on the config's province, city and district and reports the choice on confirm.
 * The cities come from a JSON file: the path in system property "citypicker.data", else the
 * class-path resource /citypicker-cities.json, else stubs/citypicker-cities.json.
 */
public class CityPickerView {
    private Context context;
    private CityConfig config = new CityConfig.Builder().build();
    private OnCityItemClickListener listener;
    private List<ProvinceBean> provinces = new ArrayList<>();
    private Dialog dialog;
    private NumberPicker provinceWheel;
    private NumberPicker cityWheel;
    private NumberPicker districtWheel;

    /**
     * The real picker loads the city list that ships with the library, but this stub brings no
     * list of its own. When none of the JSON sources exists, it finds no provinces, and all three
     * wheels open blank.
     */
    public void init(Context context) {
        this.context = context;
        provinces = loadCities();
    }

    public void setConfig(CityConfig config) { this.config = config; }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) { this.listener = listener; }

    public void showCityPicker() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        TextView title = new TextView(context);
        title.setText(config.getTitle());
        title.setGravity(android.view.Gravity.CENTER);
        Button confirm = new Button(context);
        confirm.setText("确定");
        try {
            confirm.setTextColor(Color.parseColor(config.getConfirmTextColorStr()));
        } catch (RuntimeException ignored) {
            // not a colour: keep the default
        }
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(confirm);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout row = new LinearLayout(context);
        provinceWheel = new NumberPicker(context);
        cityWheel = new NumberPicker(context);
        districtWheel = new NumberPicker(context);
        for (NumberPicker p : new NumberPicker[]{provinceWheel, cityWheel, districtWheel}) {
            p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            row.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(row);

        List<String> names = new ArrayList<>();
        for (ProvinceBean p : provinces) names.add(p.getName());
        setItems(provinceWheel, names, config.isProvinceCyclic());
        provinceWheel.setValue(indexOf(names, config.getDefaultProvinceName()));
        fillCities(config.getDefaultCityName(), config.getDefaultDistrict());
        provinceWheel.setOnValueChangedListener((p, o, n) -> fillCities(null, null));
        cityWheel.setOnValueChangedListener((p, o, n) -> fillDistricts(null));

        // The real picker shows its wheels in a PopupWindow, while this stub uses a plain Dialog
        // instead.
        dialog = new Dialog(context);
        dialog.setContentView(root);
        dialog.setOnCancelListener(d -> { if (listener != null) listener.onCancel(); });
        cancel.setOnClickListener(v -> dialog.cancel());
        confirm.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) listener.onSelected(selectedProvince(), selectedCity(), selectedDistrict());
        });
        dialog.show();
    }

    /** The open picker's dialog (null before the first showCityPicker). */
    public Dialog getDialog() { return dialog; }

    private void fillCities(String cityName, String districtName) {
        List<String> names = new ArrayList<>();
        ProvinceBean p = selectedProvince();
        if (p != null) for (CityBean c : p.getCityList()) names.add(c.getName());
        setItems(cityWheel, names, config.isCityCyclic());
        cityWheel.setValue(indexOf(names, cityName));
        fillDistricts(districtName);
    }

    private void fillDistricts(String districtName) {
        List<String> names = new ArrayList<>();
        CityBean c = selectedCity();
        if (c != null) for (DistrictBean d : c.getDistrictList()) names.add(d.getName());
        setItems(districtWheel, names, config.isDistrictCyclic());
        districtWheel.setValue(indexOf(names, districtName));
        districtWheel.setVisibility(names.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private ProvinceBean selectedProvince() {
        int i = provinceWheel.getValue();
        return i < provinces.size() ? provinces.get(i) : null;
    }

    private CityBean selectedCity() {
        ProvinceBean p = selectedProvince();
        int i = cityWheel.getValue();
        return p != null && i < p.getCityList().size() ? p.getCityList().get(i) : null;
    }

    private DistrictBean selectedDistrict() {
        CityBean c = selectedCity();
        int i = districtWheel.getValue();
        return c != null && i < c.getDistrictList().size() ? c.getDistrictList().get(i) : null;
    }

    private static int indexOf(List<String> names, String name) {
        int i = name == null ? -1 : names.indexOf(name);
        return Math.max(i, 0);
    }

    private static void setItems(NumberPicker wheel, List<String> names, boolean cyclic) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, names.size() - 1));
        wheel.setDisplayedValues(names.isEmpty() ? new String[]{""} : names.toArray(new String[0]));
        wheel.setValue(0);
        wheel.setWrapSelectorWheel(cyclic);
    }

    static List<ProvinceBean> loadCities() {
        List<ProvinceBean> list = new ArrayList<>();
        try (InputStream in = openData()) {
            if (in == null) return list;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            JSONArray pa = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < pa.length(); i++) {
                JSONObject po = pa.getJSONObject(i);
                ProvinceBean p = new ProvinceBean();
                p.setId(po.optString("id"));
                p.setName(po.optString("name"));
                JSONArray ca = po.optJSONArray("cityList");
                for (int j = 0; ca != null && j < ca.length(); j++) {
                    JSONObject co = ca.getJSONObject(j);
                    CityBean c = new CityBean();
                    c.setId(co.optString("id"));
                    c.setName(co.optString("name"));
                    JSONArray da = co.optJSONArray("districtList");
                    for (int k = 0; da != null && k < da.length(); k++) {
                        JSONObject d0 = da.getJSONObject(k);
                        DistrictBean d = new DistrictBean();
                        d.setId(d0.optString("id"));
                        d.setName(d0.optString("name"));
                        c.getDistrictList().add(d);
                    }
                    p.getCityList().add(c);
                }
                list.add(p);
            }
        } catch (Exception e) {
            // unreadable data: the provinces read so far
        }
        return list;
    }

    private static InputStream openData() throws java.io.IOException {
        String path = System.getProperty("citypicker.data");
        if (path != null && new File(path).isFile()) return new FileInputStream(path);
        InputStream res = CityPickerView.class.getResourceAsStream("/citypicker-cities.json");
        if (res != null) return res;
        File local = new File("stubs/citypicker-cities.json");
        return local.isFile() ? new FileInputStream(local) : null;
    }
}
