/*
 * Supplies a spinner with string rows. The closed selection and each drop-down entry both use the
 * platform's single-TextView layouts, with 13-unit text in one color. The list given to the
 * constructor backs both the ArrayAdapter's item count and the labels these overrides read, so
 * positions line up only while the two are the same list.
 */
package com.jalnovan.library.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalnovan.library.R;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter {

    private Context mContext = null;
    private List<String> mStringArray = null;

    /**
     * Resolved once at construction from R.color.text_color and applied to every row, so a later
     * resource change needs a new adapter.
     */
    private int selectColor;

    public SpinnerAdapter(@NonNull Context context, List<String> stringsArray) {

        super(context, android.R.layout.simple_spinner_item, stringsArray);
        this.mContext = context;
        this.mStringArray = stringsArray;
        selectColor = this.mContext.getResources().getColor(R.color.text_color);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as is, and only a null convertView inflates the drop-down
        // layout; text, size and color are reset below on both paths, so no stale styling carries
        // over.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }

        TextView label = convertView.findViewById(android.R.id.text1);
        label.setText(mStringArray.get(position));
        label.setTextSize(13);
        label.setTextColor(selectColor);
        return convertView;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Same recycling rule as the drop-down, but with the compact item layout used for the
        // closed spinner.
        if (convertView == null) {
            convertView= LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_item, parent, false);
        }

        TextView label = convertView.findViewById(android.R.id.text1);
        label.setText(mStringArray.get(position));
        label.setTextSize(13);
        label.setTextColor(selectColor);
        return convertView;
    }
}
