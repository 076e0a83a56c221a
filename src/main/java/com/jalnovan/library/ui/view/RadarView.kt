/*
 * Animated radar. start() resets the progress and posts a Runnable that runs every 30 ms on the
 * view's handler; each run raises process by one, reports it and redraws, and the chain stops
 * itself at 100. stop() clears the running flag and removes pending posts. onDraw draws three
 * rings and a 60-degree wedge whose angle follows process.
 */
package com.jalnovan.library.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A radar scan: start() sweeps from 0 to 100 % over about three seconds, reporting the progress,
 * then calls onRadarFinish; stop() ends the sweep.
 */
class RadarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var process = 0
    private var running = false
    private var listener: OnRadarListener? = null
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.argb(120, 30, 136, 229); strokeWidth = 3f }
    private val sweepPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(80, 30, 136, 229) }

    interface OnRadarListener {
        fun onRadar(process: Int)
        fun onRadarFinish()
    }

    fun setOnRadarListener(listener: OnRadarListener) {
        this.listener = listener
    }

    private val tick = object : Runnable {
        override fun run() {
            // A tick that runs after stop() returns without posting again.
            if (!running) return
            process++
            listener?.onRadar(process)
            invalidate()
            if (process >= 100) {
                running = false
                listener?.onRadarFinish()
            } else {
                postDelayed(this, 30)
            }
        }
    }

    fun start() {
        // Removing a queued tick first keeps repeated start() calls from running two chains at
        // once.
        removeCallbacks(tick)
        process = 0
        running = true
        postDelayed(tick, 30)
    }

    fun stop() {
        running = false
        removeCallbacks(tick)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        val r = minOf(cx, cy)
        for (i in 1..3) canvas.drawCircle(cx, cy, r * i / 3f, circlePaint)
        // The wedge ends at process × 14.4 degrees, so 100 steps turn it four full circles. For
        // example, at process 25 it spans 300° to 360°.
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, process * 3.6f * 4 - 60f, 60f, true, sweepPaint)
    }
}
