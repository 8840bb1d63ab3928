/*
 * Drags a view by adding each move's finger delta to its left and top margins, clamped so the view
 * stays inside maxX by maxY. Each new position is also copied into the fragment's mark item. Views
 * whose layout params are not MarginLayoutParams are not moved.
 */
package com.app.main.ui.camera

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import kotlin.jvm.internal.Ref

class DragTouchListener(
    val maxX: Ref.IntRef,
    val maxY: Ref.IntRef,
    val fragment: HomeCameraFragment
) : View.OnTouchListener {

    /**
     * These are raw screen coordinates, so each delta is measured from the previous event. Moving
     * the view does not disturb the delta.
     */
    var lastRawX = 0
    var lastRawY = 0

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastRawX = event.rawX.toInt()
                lastRawY = event.rawY.toInt()
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX.toInt() - lastRawX
                val dy = event.rawY.toInt() - lastRawY
                lastRawX = event.rawX.toInt()
                lastRawY = event.rawY.toInt()
                val lp = v.layoutParams
                if (lp is ViewGroup.MarginLayoutParams) {
                    val ivY = lp!!.topMargin
                    // keep the view inside the bounds given by maxX / maxY
                    var left = lp.leftMargin + dx
                    // For example, with maxX 1080 and a width of 200, a left of 950 is clamped to
                    // 880, and a left of -15 is clamped to 0.
                    if (left < 0) left = 0 else if (left > maxX.element - v.measuredWidth) left =
                        maxX.element - v.measuredWidth
                    lp.leftMargin = left
                    var top = ivY + dy
                    if (top < 0) top = 0 else if (top > maxY.element - v.measuredHeight) top =
                        maxY.element - v.measuredHeight
                    lp.topMargin = top
                    // The mark item must exist while dragging, since it is dereferenced with !!.
                    HomeCameraFragment.getMarkItem(fragment)!!.positionX = lp.leftMargin
                    HomeCameraFragment.getMarkItem(fragment)!!.positionY = lp.topMargin
                    v.layoutParams = lp
                }
            }
        }
        // Returning true consumes every event, including DOWN, so this listener keeps receiving
        // the MOVE events that follow.
        return true
    }
}
