// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's callers only.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.PieEntry;

/** Data set of a pie chart. */
public interface IPieDataSet extends IDataSet<PieEntry> {
}
