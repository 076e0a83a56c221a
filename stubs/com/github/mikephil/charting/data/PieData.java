// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's callers only.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.ArrayList;
import java.util.Collections;

/** Data of a pie chart: one data set of slices. */
public class PieData extends ChartData<IPieDataSet> {
    public PieData(IPieDataSet dataSet) { super(new ArrayList<>(Collections.singletonList(dataSet))); }

    public IPieDataSet getDataSet() { return getDataSetByIndex(0); }

    /** Sum of all slice values. */
    public float getYValueSum() {
        float sum = 0f;
        IPieDataSet set = getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) sum += set.getEntryForIndex(i).getY();
        return sum;
    }
}
