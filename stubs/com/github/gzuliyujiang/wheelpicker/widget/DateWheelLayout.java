// Stand-in for AndroidPicker (com.github.gzuliyujiang.wheelpicker), written from the app's callers only.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.github.gzuliyujiang.wheelpicker.contract.DateFormatter;
import com.github.gzuliyujiang.wheelpicker.contract.OnDateSelectedListener;
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Year / month / day wheels limited to a date range. Date mode 0 shows year, month and day;
 * mode 1 year and month only.
 */
public class DateWheelLayout extends LinearLayout {
    private final WheelView yearWheelView;
    private final WheelView monthWheelView;
    private final WheelView dayWheelView;
    private DateEntity startValue;
    private DateEntity endValue;
    private OnDateSelectedListener onDateSelectedListener;

    public DateWheelLayout(Context context) { this(context, null); }

    public DateWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        yearWheelView = new WheelView(context);
        monthWheelView = new WheelView(context);
        dayWheelView = new WheelView(context);
        for (WheelView w : new WheelView[]{yearWheelView, monthWheelView, dayWheelView}) {
            addView(w, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        yearWheelView.setOnWheelSelectedListener((v, pos) -> {
            fillMonths(getSelectedMonth());
            fillDays(getSelectedDay());
            notifySelected();
        });
        monthWheelView.setOnWheelSelectedListener((v, pos) -> {
            fillDays(getSelectedDay());
            notifySelected();
        });
        dayWheelView.setOnWheelSelectedListener((v, pos) -> notifySelected());
        int year = Calendar.getInstance().get(Calendar.YEAR);
        setRange(DateEntity.target(year - 10, 1, 1), DateEntity.target(year + 10, 12, 31));
        setDefaultValue(DateEntity.today());
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) { onDateSelectedListener = listener; }

    /** Limits the wheels to start..end; the selection is kept inside it. */
    public void setRange(DateEntity start, DateEntity end) {
        DateEntity keep = yearWheelView.getItemCount() > 0
                ? DateEntity.target(getSelectedYear(), getSelectedMonth(), getSelectedDay()) : start;
        startValue = start;
        endValue = end;
        List<Integer> years = new ArrayList<>();
        for (int y = start.getYear(); y <= end.getYear(); y++) years.add(y);
        yearWheelView.setData(years);
        setDefaultValue(keep);
    }

    public DateEntity getStartValue() { return startValue; }
    public DateEntity getEndValue() { return endValue; }

    public void setDateMode(int dateMode) {
        dayWheelView.setVisibility(dateMode == 1 ? View.GONE : View.VISIBLE);
    }

    public void setDateFormatter(final DateFormatter formatter) {
        yearWheelView.setTextFormatter(item -> formatter.formatYear((Integer) item));
        monthWheelView.setTextFormatter(item -> formatter.formatMonth((Integer) item));
        dayWheelView.setTextFormatter(item -> formatter.formatDay((Integer) item));
    }

    /** Selects a date (moved into the range) without reporting it. */
    public void setDefaultValue(DateEntity date) {
        DateEntity d = date;
        if (d.toNumber() < startValue.toNumber()) d = startValue;
        if (d.toNumber() > endValue.toNumber()) d = endValue;
        yearWheelView.setDefaultValue(d.getYear());
        fillMonths(d.getMonth());
        fillDays(d.getDay());
    }

    private void fillMonths(int want) {
        int year = getSelectedYear();
        int min = year == startValue.getYear() ? startValue.getMonth() : 1;
        int max = year == endValue.getYear() ? endValue.getMonth() : 12;
        fill(monthWheelView, min, max, want);
    }

    private void fillDays(int want) {
        int year = getSelectedYear();
        int month = getSelectedMonth();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int min = 1;
        if (year == startValue.getYear() && month == startValue.getMonth()) min = startValue.getDay();
        if (year == endValue.getYear() && month == endValue.getMonth()) max = Math.min(max, endValue.getDay());
        fill(dayWheelView, min, max, want);
    }

    private static void fill(WheelView wheel, int min, int max, int want) {
        List<Integer> values = new ArrayList<>();
        for (int i = min; i <= max; i++) values.add(i);
        wheel.setData(values);
        wheel.setDefaultValue(Math.max(min, Math.min(max, want)));
    }

    private void notifySelected() {
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(getSelectedYear(), getSelectedMonth(), getSelectedDay());
        }
    }

    public int getSelectedYear() { return value(yearWheelView); }
    public int getSelectedMonth() { return value(monthWheelView); }
    public int getSelectedDay() { return value(dayWheelView); }

    private static int value(WheelView wheel) {
        Object item = wheel.getCurrentItem();
        return item == null ? 0 : (Integer) item;
    }

    public WheelView getYearWheelView() { return yearWheelView; }
    public WheelView getMonthWheelView() { return monthWheelView; }
    public WheelView getDayWheelView() { return dayWheelView; }
}
