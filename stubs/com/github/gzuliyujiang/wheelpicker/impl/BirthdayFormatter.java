// Stand-in for AndroidPicker (com.github.gzuliyujiang.wheelpicker), written from the app's callers only.
package com.github.gzuliyujiang.wheelpicker.impl;

import com.github.gzuliyujiang.wheelpicker.contract.DateFormatter;

/** Shows dates as "1990年", "05月", "08日". */
public class BirthdayFormatter implements DateFormatter {
    @Override public String formatYear(int year) { return year + "年"; }
    @Override public String formatMonth(int month) { return (month < 10 ? "0" : "") + month + "月"; }
    @Override public String formatDay(int day) { return (day < 10 ? "0" : "") + day + "日"; }
}
