package shared.ui.core.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image-only button that shows its word: its contentDescription, drawn in android:textColor (white if unset)
 * in the middle of its placeholder image and sized to fit inside it.
 */
class WordImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.textColor))
        color = a.getColor(0, Color.WHITE)
        a.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val word = contentDescription?.toString() ?: return
        val box = RectF(drawable?.bounds ?: return)
        imageMatrix.mapRect(box)
        box.offset(paddingLeft.toFloat(), paddingTop.toFloat())
        paint.textSize = minOf(box.height() * 0.35f, box.width() * 0.8f / word.length)
        canvas.drawText(word, box.centerX(), box.centerY() - (paint.ascent() + paint.descent()) / 2, paint)
    }
}
