// Stand-in for AndroidPicker (com.github.gzuliyujiang.wheelpicker), written from the app's callers only.
package com.github.gzuliyujiang.wheelpicker.contract;

import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity;

import java.util.List;

/** Receives the parsed address data once loading is done (on the main thread). */
public interface AddressReceiver {
    void onAddressReceived(List<ProvinceEntity> data);
}
