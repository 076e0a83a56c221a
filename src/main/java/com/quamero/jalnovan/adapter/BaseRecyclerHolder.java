/*
 * Wraps a RecyclerView item view and caches its child views by id, so repeated binds avoid
 * findViewById. Each setter finds its target through that cache, applies one property and returns
 * the holder, so calls can be chained.
 */
package com.quamero.jalnovan.adapter;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseRecyclerHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews;

    /**
     * The layout resource the item was inflated from, stored as the creator passed it.
     */
    public int layoutId;

    public BaseRecyclerHolder(int layoutId, View itemView) {
        super(itemView);
        this.layoutId = layoutId;
        // Eight is only the starting capacity, and the array grows as more ids are looked up.
        mViews = new SparseArray<>(8);
    }

    public SparseArray<View> getAllView() {
        return mViews;
    }

    /**
     * The first call for an id searches the item view and stores the result, and later calls
     * return the stored view. The cast is unchecked, so asking for the wrong view type fails with
     * ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findCachedView(int viewId) {
        View view = mViews.get(viewId);
        if (null == view) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public BaseRecyclerHolder setText(int viewId, String value) {
        TextView textView = findCachedView(viewId);
        textView.setText(value);
        return this;
    }

    public BaseRecyclerHolder setEnabled(int viewId, boolean enabled) {
        View view = findCachedView(viewId);
        view.setEnabled(enabled);
        return this;
    }

    public BaseRecyclerHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = findCachedView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public BaseRecyclerHolder setVisible(int viewId, int visible) {
        View view = findCachedView(viewId);
        view.setVisibility(visible);
        return this;
    }

    public BaseRecyclerHolder setImageResource(int viewId, int imgResId){
        ImageView imageView = findCachedView(viewId);
        imageView.setImageResource(imgResId);
        return this;
    }

    public BaseRecyclerHolder setImageBitmap(int viewId, Bitmap bitmap){
        ImageView imageView = findCachedView(viewId);
        imageView.setImageBitmap(bitmap);
        return this;
    }

    public BaseRecyclerHolder setImageView(String url, int defaultImageId, int viewId) {
        ImageView imageView = findCachedView(viewId);
        return this;
    }
}
