// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's callers only.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;

/**
 * A chart view. It draws nothing of its own (only its background); it holds the data and the
 * settings the app gives it and reports them.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    private T data;
    private Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private boolean highlightPerTapEnabled = true;
    private float dragDecelerationFrictionCoef = 0.9f;
    private final float[] extraOffsets = new float[4];

    public Chart(Context context) { super(context); }
    public Chart(Context context, AttributeSet attrs) { super(context, attrs); }
    public Chart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public T getData() { return data; }
    /**
     * Only stores the data; MPAndroidChart's setData also sets up default value formatters and
     * recalculates the chart.
     */
    public void setData(T data) { this.data = data; }
    /** Removes the data. */
    public void clear() { data = null; invalidate(); }
    public boolean isEmpty() { return data == null || data.getEntryCount() <= 0; }

    public Description getDescription() { return description; }
    public void setDescription(Description desc) { description = desc; }
    public Legend getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }

    public boolean isHighlightPerTapEnabled() { return highlightPerTapEnabled; }
    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTapEnabled = enabled; }
    public float getDragDecelerationFrictionCoef() { return dragDecelerationFrictionCoef; }
    /**
     * Stored unchecked; MPAndroidChart clamps it, turning a negative value into 0 and 1 or more
     * into 0.999.
     */
    public void setDragDecelerationFrictionCoef(float coef) { dragDecelerationFrictionCoef = coef; }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left; extraOffsets[1] = top; extraOffsets[2] = right; extraOffsets[3] = bottom;
    }
    /** left, top, right, bottom. */
    public float[] getExtraOffsets() { return extraOffsets.clone(); }
}
