// Stand-in for AndroidPicker (com.github.gzuliyujiang.wheelpicker), written from the app's callers only.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/** One wheel of whole numbers from min to max by step. */
public class NumberWheelLayout extends LinearLayout {
    private final WheelView wheelView;

    public NumberWheelLayout(Context context) { this(context, null); }

    public NumberWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        wheelView = new WheelView(context);
        addView(wheelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRange(int min, int max, int step) {
        List<Integer> values = new ArrayList<>();
        for (int i = min; i <= max; i += step) values.add(i);
        wheelView.setData(values);
    }

    /** Selects the given number. */
    public void setDefaultValue(Object value) { wheelView.setDefaultValue(value); }

    public WheelView getWheelView() { return wheelView; }
}
