/*
 * Callbacks that take a host view and one of its children, for focus, layout, attach and detach,
 * touch-mode and scroll changes.
 */
package com.quamero.jalnovan.adapter;

import android.view.View;

public interface IMetroViewBorder {

    void onFocusChanged(View host, View child, View addedViww);

    void onLayout(View host, View child);

    void onAttach(View host, View child);

    void OnDetach(View host, View child);

    void onTouchModeChanged(View host, View child, boolean isInTouchMode);

    void onScrollChanged(View host, View child);
}
