// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's callers only.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

/** Data set of a bar chart. */
public interface IBarDataSet extends IDataSet<BarEntry> {
}
