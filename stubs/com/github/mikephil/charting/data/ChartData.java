// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's callers only.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** All data sets of a chart; the value settings set here apply to every data set. */
public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    private final List<T> dataSets;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets == null ? new ArrayList<T>() : dataSets;
    }

    public List<T> getDataSets() { return dataSets; }
    public int getDataSetCount() { return dataSets.size(); }
    public T getDataSetByIndex(int index) { return dataSets.get(index); }

    public T getDataSetByLabel(String label) {
        for (T set : dataSets) if (label == null ? set.getLabel() == null : label.equals(set.getLabel())) return set;
        return null;
    }

    /** Entries over all data sets. */
    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets) count += set.getEntryCount();
        return count;
    }

    /**
     * Both bounds are worked out on each call and give 0 with no entries; MPAndroidChart caches
     * them when the data changes, leaving Float.MAX_VALUE and -Float.MAX_VALUE when empty.
     */
    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T set : dataSets) if (set.getEntryCount() > 0) min = Math.min(min, set.getYMin());
        return min == Float.MAX_VALUE ? 0f : min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T set : dataSets) if (set.getEntryCount() > 0) max = Math.max(max, set.getYMax());
        return max == -Float.MAX_VALUE ? 0f : max;
    }

    public void setDrawValues(boolean enabled) { for (T set : dataSets) set.setDrawValues(enabled); }
    public void setValueFormatter(ValueFormatter f) { for (T set : dataSets) set.setValueFormatter(f); }
    public void setValueTextColor(int color) { for (T set : dataSets) set.setValueTextColor(color); }
    public void setValueTextSize(float size) { for (T set : dataSets) set.setValueTextSize(size); }
}
