// Stand-in for AndroidPicker (com.github.gzuliyujiang.wheelpicker), written from the app's callers only.
package com.github.gzuliyujiang.wheelpicker.contract;

/** Gives the text a wheel shows for an item. */
public interface WheelFormatter {
    String formatItem(Object item);
}
