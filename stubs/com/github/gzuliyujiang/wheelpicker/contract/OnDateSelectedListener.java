// Stand-in for AndroidPicker (com.github.gzuliyujiang.wheelpicker), written from the app's callers only.
package com.github.gzuliyujiang.wheelpicker.contract;

/** Told the date each time a date wheel is turned (month 1..12). */
public interface OnDateSelectedListener {
    void onDateSelected(int year, int month, int day);
}
