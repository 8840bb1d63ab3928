/*
 * Keeps the overlay lines a caller hands to setList and paints them after the child views, so the
 * text sits above the rest of the mark layer; setList replaces the list and requests a redraw, and
 * getList returns the list last set.
 */
package com.app.main.ui.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout

/** The mark layer over the preview; it also draws the "key: value" overlay lines at its top left. */
class CircleAndDateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var lines: List<DataLine> = emptyList()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 14 * resources.displayMetrics.scaledDensity
    }

    init {
        setWillNotDraw(false)
    }

    fun setList(list: List<DataLine>) {
        lines = list
        invalidate()
    }

    fun getList(): List<DataLine> = lines

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        lines.forEachIndexed { i, line -> canvas.drawText("${line.key}: ${line.value}", 8f, paint.textSize * (i + 1.2f), paint) }
    }
}
