package com.quamero.jalnovan.utils

import android.view.View
import androidx.core.view.ViewCompat

/**
 * Keeps a view moved by an offset from where its parent laid it out; onViewLayout() is called
 * after each layout so the offset survives re-layout.
 */
class ViewOffsetHelper(private val view: View) {

    private var layoutTop = 0
    private var layoutLeft = 0

    var topAndBottomOffset = 0
        set(value) {
            if (field != value) {
                field = value
                updateOffsets()
            }
        }

    var leftAndRightOffset = 0
        set(value) {
            if (field != value) {
                field = value
                updateOffsets()
            }
        }

    fun onViewLayout() {
        layoutTop = view.top
        layoutLeft = view.left
        updateOffsets()
    }

    private fun updateOffsets() {
        ViewCompat.offsetTopAndBottom(view, topAndBottomOffset - (view.top - layoutTop))
        ViewCompat.offsetLeftAndRight(view, leftAndRightOffset - (view.left - layoutLeft))
    }
}
