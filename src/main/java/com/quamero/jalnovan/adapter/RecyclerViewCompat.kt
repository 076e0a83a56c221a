package com.quamero.jalnovan.adapter

import androidx.recyclerview.widget.RecyclerView

/**
 * The adapters read bindingAdapterPosition, which the RecyclerView on the class path (1.1.0) does
 * not have yet; for an adapter that is not nested in another one it is the adapter position.
 */
val RecyclerView.ViewHolder.bindingAdapterPosition: Int
    get() = adapterPosition
