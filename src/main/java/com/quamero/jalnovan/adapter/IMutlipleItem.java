/*
 * Describes multi-type lists: view type per position, layout per type, and item count from data.
 */
package com.quamero.jalnovan.adapter;

import java.util.List;

public interface IMutlipleItem<T> {

    int getItemViewType(int position, T t);

    int getItemLayoutId(int viewType);

    int getItemCount(List<T> data);

}
