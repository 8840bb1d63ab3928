package com.sollario.fjhfjr.uidkke.hhomsee.vidiide

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/**
 * Wheel view: a vertical list of texts, three rows visible, the middle row is the selection. Scrolling snaps to
 * a row; tapping a row selects it. The listener hears every new selection.
 */
class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {
    interface OnWheelViewListener {
        fun onSelected(selectedIndex: Int, item: String)
    }

    private val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val rowHeight = (40 * resources.displayMetrics.density).toInt()
    private var items: List<String> = emptyList()
    private var listener: OnWheelViewListener? = null
    var selectedIndex = 0
        private set

    init {
        isVerticalScrollBarEnabled = false
        addView(column)
    }

    fun setItems(list: List<String>) {
        items = list
        column.removeAllViews()
        // one empty row above and below, so the first and last item can stand in the middle
        column.addView(row("", -1))
        list.forEachIndexed { i, text -> column.addView(row(text, i)) }
        column.addView(row("", -1))
        layoutParams?.height = rowHeight * 3
        paint()
    }

    fun setOnWheelViewListener(l: OnWheelViewListener?) {
        listener = l
    }

    fun setSelection(index: Int) {
        if (index !in items.indices) return
        selectedIndex = index
        post { scrollTo(0, index * rowHeight) }
        paint()
        listener?.onSelected(index, items[index])
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val handled = super.onTouchEvent(ev)
        if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            setSelection(((scrollY + rowHeight / 2) / rowHeight).coerceIn(0, maxOf(0, items.size - 1)))
        }
        return handled
    }

    private fun row(text: String, index: Int) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        textSize = 18f
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight)
        if (index >= 0) setOnClickListener { setSelection(index) }
    }

    private fun paint() {
        for (i in items.indices) {
            (column.getChildAt(i + 1) as TextView).setTextColor(if (i == selectedIndex) Color.BLACK else Color.GRAY)
        }
    }
}
