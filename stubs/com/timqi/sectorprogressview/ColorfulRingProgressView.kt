// Stand-in for com.timqi.sectorprogressview.ColorfulRingProgressView, which no registry here serves:
// a View that draws the share of a ring given by setPercent, with only what this app calls.
package com.timqi.sectorprogressview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Draws one fixed-color arc from the top, spanning percent/100 of a turn, and ignores the XML ring
 * attributes the library class reads.
 */
class ColorfulRingProgressView @JvmOverloads constructor(
	context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

	private var percent = 0f
	private val oval = RectF()
	private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		style = Paint.Style.STROKE
		strokeWidth = 6 * resources.displayMetrics.density
		color = Color.parseColor("#3F51B5")
	}

	fun setPercent(percent: Float) {
		this.percent = percent
		invalidate()
	}

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		val inset = paint.strokeWidth / 2
		oval.set(inset, inset, width - inset, height - inset)
		canvas.drawArc(oval, -90f, 360f * percent / 100f, false, paint)
	}
}
