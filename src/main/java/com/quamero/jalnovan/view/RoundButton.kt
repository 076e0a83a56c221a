/*
 * Draws a button with its own rounded background built from attributes: fill colour, border colour
 * and width, and either a fixed corner radius or half the shorter side. Attributes are read once
 * during construction. setBg and the public fields change the look on the next draw, and the
 * pressed and enabled states are shown through alpha.
 */
package com.quamero.jalnovan.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.quamero.jalnovan.R

class RoundButton @JvmOverloads constructor(context: Context, attrs: AttributeSet?= null, defStyleAttr: Int= 0)
	: AppCompatButton(context, attrs, defStyleAttr) {
	var isRadiusAdjustBounds = false
	var radius = 0
	var bgColor= Color.WHITE
	var borderColor = Color.BLACK
	var borderWidth = 1

	/**
	 * Alpha levels: full when enabled, half while pressed, and 0.3 when disabled.
	 */
	val mNormalAlpha = 1.0f
	val mPressedAlpha = 0.5f
	val mDisableAlpha = 0.3f

	fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
		val ta = context.obtainStyledAttributes(attrs, R.styleable.RoundButton)
		// indices into the RoundButton styleable
		this.isRadiusAdjustBounds = ta.getBoolean(R.styleable.RoundButton_rb_isRadiusAdjustBounds, false)
		val radius = ta.getDimensionPixelSize(R.styleable.RoundButton_rb_radius, 0)
		// A radius of 0 or less leaves radius at 0, which gives square corners unless
		// isRadiusAdjustBounds is set.
		if (radius > 0) {
			this.radius = radius
		}
		bgColor = ta.getColor(R.styleable.RoundButton_rb_bgColor, Color.WHITE)
		borderColor=ta.getColor(R.styleable.RoundButton_rb_borderColor, Color.BLACK)
		// Falls back to a 1-pixel border when the attribute is absent.
		borderWidth=ta.getDimensionPixelOffset(R.styleable.RoundButton_rb_borderWidth, 1)
		ta.recycle()
	}

	override fun onDraw(canvas: Canvas?) {
		super.onDraw(canvas)
		// A new drawable is built on every draw, so changes to the fields take effect at the next
		// draw.
		val bgDrawable = GradientDrawable()
		bgDrawable.setColor(bgColor)
		bgDrawable.setStroke(borderWidth, borderColor)
		if (isRadiusAdjustBounds) {
			val measuredHeight = measuredHeight
			val measuredWidth = measuredWidth
			// For a 200x60 button the radius is 30, which gives fully round ends; this branch
			// takes precedence over radius.
			bgDrawable.cornerRadius = (Math.min(measuredHeight, measuredWidth) / 2).toFloat()
		} else if (radius > 0) {
			bgDrawable.cornerRadius = radius.toFloat()
		}
		this.setBackground(bgDrawable)
	}

	/**
	 * Runs after the property initializers above it, so the attribute values are not overwritten
	 * by those defaults.
	 */
	init {
		init(context, attrs, defStyleAttr)
	}

	fun setBg(color:Int){
		bgColor = color
		// invalidate leads to onDraw, which rebuilds the background with the new colour.
		invalidate()
	}

	override fun setEnabled(enabled: Boolean) {
		super.setEnabled(enabled)
		alpha = if (enabled) mNormalAlpha else mDisableAlpha
	}

	override fun setPressed(pressed: Boolean) {
		super.setPressed(pressed)
		// On release, alpha goes back to full or to the disabled level depending on isEnabled.
		alpha = if (pressed) mPressedAlpha else if (isEnabled) mNormalAlpha else mDisableAlpha
	}

}
