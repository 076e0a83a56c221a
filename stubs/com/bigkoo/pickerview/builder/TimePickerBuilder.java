// Stand-in for Android-PickerView (com.bigkoo.pickerview), written from the app's callers only.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

/** Collects the settings of a time picker; build() makes the picker. */
public class TimePickerBuilder {
    final Context context;
    final OnTimeSelectListener listener;
    /** Wheels shown: year, month, day, hour, minute, second. */
    boolean[] type = {true, true, true, false, false, false};
    Calendar date;
    int cancelColor = Color.BLACK;
    int submitColor = Color.BLACK;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setType(boolean[] type) { this.type = type.clone(); return this; }
    public TimePickerBuilder setCancelColor(int color) { cancelColor = color; return this; }
    public TimePickerBuilder setSubmitColor(int color) { submitColor = color; return this; }
    /** The time the wheels start on (now when not set). */
    public TimePickerBuilder setDate(Calendar date) { this.date = date; return this; }

    public TimePickerView build() {
        return new TimePickerView(context, listener, type, date, cancelColor, submitColor);
    }
}
