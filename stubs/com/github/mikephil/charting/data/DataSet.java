// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's callers only.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** Holds the entries, label, colours and value-drawing settings of one data set. */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    private final List<T> values;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private ValueFormatter valueFormatter;
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 17f;
    private boolean drawValues = true;
    private boolean drawIcons = true;
    private boolean highlightEnabled = true;

    public DataSet(List<T> values, String label) {
        this.values = values == null ? new ArrayList<T>() : values;
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    @Override public String getLabel() { return label; }
    @Override public int getEntryCount() { return values.size(); }
    @Override public T getEntryForIndex(int index) { return values.get(index); }
    @Override public List<T> getValues() { return values; }

    @Override public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T e : values) min = Math.min(min, e.getY());
        return values.isEmpty() ? 0f : min;
    }

    @Override public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T e : values) max = Math.max(max, e.getY());
        return values.isEmpty() ? 0f : max;
    }

    public List<Integer> getColors() { return colors; }
    /**
     * Copies the list; MPAndroidChart keeps the given list itself.
     */
    public void setColors(List<Integer> colors) { this.colors = new ArrayList<>(colors); }
    /** The first colour. */
    public int getColor() { return colors.isEmpty() ? Color.BLACK : colors.get(0); }
    /** Replaces all colours by this one. */
    public void setColor(int color) { colors = new ArrayList<>(); colors.add(color); }

    /** The formatter set on this data set, or a plain one that prints the number. */
    @Override public ValueFormatter getValueFormatter() {
        if (valueFormatter == null) valueFormatter = new ValueFormatter() { };
        return valueFormatter;
    }
    /**
     * A null formatter clears it here, so the getter falls back to a plain one; MPAndroidChart
     * ignores null.
     */
    @Override public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }
    @Override public int getValueTextColor() { return valueTextColor; }
    @Override public void setValueTextColor(int color) { valueTextColor = color; }
    @Override public float getValueTextSize() { return valueTextSize; }
    /**
     * Stored as given; MPAndroidChart treats the size as dp and converts it to pixels.
     */
    @Override public void setValueTextSize(float size) { valueTextSize = size; }
    @Override public boolean isDrawValuesEnabled() { return drawValues; }
    @Override public void setDrawValues(boolean enabled) { drawValues = enabled; }
    public boolean isDrawIconsEnabled() { return drawIcons; }
    public void setDrawIcons(boolean enabled) { drawIcons = enabled; }
    public boolean isHighlightEnabled() { return highlightEnabled; }
    public boolean getHighlightEnabled() { return highlightEnabled; }
    public void setHighlightEnabled(boolean enabled) { highlightEnabled = enabled; }
}
