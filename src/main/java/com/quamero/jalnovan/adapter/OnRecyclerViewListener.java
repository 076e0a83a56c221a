/*
 * Callback contract for a click or long click on a list item.
 */
package com.quamero.jalnovan.adapter;

public interface OnRecyclerViewListener {
    void onItemClick(int position);
    boolean onItemLongClick(int position);
}
