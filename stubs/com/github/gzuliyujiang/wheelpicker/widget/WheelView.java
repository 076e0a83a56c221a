// Stand-in for AndroidPicker (com.github.gzuliyujiang.wheelpicker), written from the app's callers only.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.github.gzuliyujiang.wheelpicker.contract.TextProvider;
import com.github.gzuliyujiang.wheelpicker.contract.WheelFormatter;
import com.github.gzuliyujiang.wheelpicker.entity.AddressEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One wheel: a NumberPicker over a list of items, showing each item's text. Turning it (by hand
 * or with scrollTo) reports the new position to the layout that owns it.
 */
public class WheelView extends NumberPicker {
    public interface OnWheelSelectedListener {
        void onWheelSelected(WheelView view, int position);
    }

    private final List<Object> items = new ArrayList<>();
    private WheelFormatter textFormatter;
    private OnWheelSelectedListener selectedListener;

    public WheelView(Context context) { this(context, null); }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
        super.setOnValueChangedListener((picker, oldVal, newVal) -> notifySelected());
        refresh();
    }

    public void setOnWheelSelectedListener(OnWheelSelectedListener l) { selectedListener = l; }

    /** Replaces the items and selects the first. */
    public void setData(List<?> data) {
        items.clear();
        if (data != null) items.addAll(data);
        refresh();
        setValue(0);
    }

    public List<?> getData() { return items; }

    public int getItemCount() { return items.size(); }

    public void setTextFormatter(WheelFormatter formatter) {
        textFormatter = formatter;
        int pos = getValue();
        refresh();
        setValue(Math.min(pos, getMaxValue()));
    }

    private void refresh() {
        setDisplayedValues(null);
        setMinValue(0);
        if (items.isEmpty()) {
            setMaxValue(0);
            setDisplayedValues(new String[]{""});
            return;
        }
        setMaxValue(items.size() - 1);
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) texts[i] = formatItem(items.get(i));
        setDisplayedValues(texts);
    }

    /** The text shown for an item. */
    public String formatItem(Object item) {
        if (item == null) return "";
        if (item instanceof TextProvider) return ((TextProvider) item).provideText();
        if (textFormatter != null) return textFormatter.formatItem(item);
        return item.toString();
    }

    /** The selected position, or -1 without items. */
    public int getCurrentPosition() { return items.isEmpty() ? -1 : getValue(); }

    /** The selected item, or null without items. */
    public Object getCurrentItem() { return items.isEmpty() ? null : items.get(getValue()); }

    /** Selects a position without reporting it. */
    public void setDefaultPosition(int position) {
        if (!items.isEmpty()) setValue(Math.max(0, Math.min(position, items.size() - 1)));
    }

    /** Selects the item equal to value (or whose text is value) without reporting it. */
    public void setDefaultValue(Object value) {
        int pos = findPosition(value);
        if (pos >= 0) setValue(pos);
    }

    public int findPosition(Object value) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item.equals(value) || (item instanceof AddressEntity && ((AddressEntity) item).matches(value))) return i;
        }
        String text = value == null ? null : (value instanceof String ? (String) value : formatItem(value));
        for (int i = 0; i < items.size(); i++) {
            if (formatItem(items.get(i)).equals(text)) return i;
        }
        return -1;
    }

    /** Turns the wheel to a position and reports it, as a user's scroll does. */
    public void scrollTo(int position) {
        setDefaultPosition(position);
        notifySelected();
    }

    private void notifySelected() {
        if (selectedListener != null && !items.isEmpty()) selectedListener.onWheelSelected(this, getValue());
    }
}
