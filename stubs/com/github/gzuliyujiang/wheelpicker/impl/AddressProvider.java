// Stand-in for AndroidPicker (com.github.gzuliyujiang.wheelpicker), written from the app's callers only.
package com.github.gzuliyujiang.wheelpicker.impl;

import com.github.gzuliyujiang.wheelpicker.contract.LinkageProvider;
import com.github.gzuliyujiang.wheelpicker.entity.AddressEntity;
import com.github.gzuliyujiang.wheelpicker.entity.CityEntity;
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Province / city / county wheels over a list of provinces. mode 0: province, city and county;
 * mode 1: province and city only.
 */
public class AddressProvider implements LinkageProvider {
    private final List<ProvinceEntity> data;
    private final int mode;

    public AddressProvider(List<ProvinceEntity> data, int mode) {
        this.data = data == null ? new ArrayList<ProvinceEntity>() : data;
        this.mode = mode;
    }

    @Override public boolean thirdLevelVisible() { return mode == 0; }

    @Override public List<?> provideFirstData() { return data; }

    @Override public List<?> linkageSecondData(int firstIndex) {
        if (firstIndex < 0 || firstIndex >= data.size()) return new ArrayList<>();
        return data.get(firstIndex).getCityList();
    }

    @Override public List<?> linkageThirdData(int firstIndex, int secondIndex) {
        List<?> cities = linkageSecondData(firstIndex);
        if (!thirdLevelVisible() || secondIndex < 0 || secondIndex >= cities.size()) return new ArrayList<>();
        return ((CityEntity) cities.get(secondIndex)).getCountyList();
    }

    @Override public int findFirstIndex(Object value) { return find(data, value); }
    @Override public int findSecondIndex(int firstIndex, Object value) { return find(linkageSecondData(firstIndex), value); }
    @Override public int findThirdIndex(int firstIndex, int secondIndex, Object value) {
        return find(linkageThirdData(firstIndex, secondIndex), value);
    }

    private static int find(List<?> items, Object value) {
        for (int i = 0; i < items.size(); i++) {
            if (((AddressEntity) items.get(i)).matches(value)) return i;
        }
        return 0;
    }
}
