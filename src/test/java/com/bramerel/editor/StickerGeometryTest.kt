/*
 * Checks BitmapSticker's geometry directly on a 200x100 sticker centred at (300, 300): its
 * corners, contains, icon hit tests, rotation and scale. It then drives a StickerView with single
 * touch events: it moves the sticker by dragging its body, scales and rotates it by the
 * bottom-right icon, and deletes it by the top-left icon. sticker() calls updateGeometry after
 * setting the bitmap and position, before any corner is read.
 */
package com.bramerel.editor

import android.graphics.Bitmap
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.bramerel.editor.ui.adapter.StickerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.koin.core.context.stopKoin
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import velrora.u304au436u304au304au304au304au304a.u436u304au304au304au304a.u436u304au304au304au304a.BitmapSticker

/** Sticker geometry (corners, hit tests, scale, rotation) and StickerView's gestures on it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StickerGeometryTest {
    @After
    fun stopApp() = stopKoin() // the app starts Koin once per test application


    /**
     * Unrotated at scale 1, the corners lie half the bitmap out from the position: top-left (200,
     * 250), bottom-right (400, 350).
     */
    private fun sticker(): BitmapSticker = BitmapSticker().apply {
        mainBitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        position.set(300, 300)
        updateGeometry()
    }

    @Test
    fun cornersAndContainsFollowRotationAndScale() {
        val s = sticker()
        assertEquals(400f, s.bottomRightPoint.x, 0.01f)
        assertEquals(350f, s.bottomRightPoint.y, 0.01f)
        assertTrue(s.contains(395f, 300f))
        assertFalse(s.contains(300f, 360f))
        // A quarter turn about the centre turns the offset (100, 50) into (-50, 100), so
        // bottom-right moves to (250, 400).
        s.setRotation(90f)
        assertEquals(250f, s.bottomRightPoint.x, 0.01f)
        assertEquals(400f, s.bottomRightPoint.y, 0.01f)
        assertTrue(s.contains(300f, 395f))
        assertFalse(s.contains(395f, 300f))
        // Scale 2 doubles that offset: y = 300 + 2 × 100 = 500.
        s.setScale(2f)
        assertEquals(500f, s.bottomRightPoint.y, 0.01f)
        s.setScale(0.2f) // 100 * 0.2 < 25 px: refused
        assertEquals(2f, s.scale, 0f)
    }

    @Test
    fun bottomRightIconIsHitAroundItsOwnIcon() {
        val s = sticker().apply {
            topLeftBitmap = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888)
            bottomRightBitmap = Bitmap.createBitmap(20, 100, Bitmap.Config.ARGB_8888)
        }
        // the icon's centre is half an icon out from the corner (400, 350): (410, 400)
        assertTrue(s.isIconTouched(410f, 445f, 3))
        // y = 300 is 100 px above the icon's centre at y = 400, beyond its half-height of 50.
        assertFalse(s.isIconTouched(410f, 300f, 3))
        assertTrue(s.isIconTouched(150f, 240f, 1)) // top-left icon 100 x 20 out from (200, 250)
    }

    /**
     * The view is measured at 400x400 and never laid out, and the added sticker sits at x = 200.
     * Dragging (30, 10) from the centre then moves it to (230, 210).
     */
    @Test
    fun stickerViewMovesScalesRotatesAndDeletes() {
        val view = StickerView(RuntimeEnvironment.getApplication())
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        assertTrue(view.addImage(com.xd.camera.sweetbud.R.mipmap.sticker_1))
        val s = view.current
        assertEquals(200, s.position.x)
        view.touch(MotionEvent.ACTION_DOWN, 200f, 200f)
        view.touch(MotionEvent.ACTION_MOVE, 230f, 210f)
        assertEquals(230, s.position.x)
        assertEquals(210, s.position.y)
        view.touch(MotionEvent.ACTION_UP, 230f, 210f)

        // grab the bottom-right icon, then pull it to twice the distance, a quarter turn further
        val corner = s.bottomRightPoint
        val hx = corner.x + s.bottomRightBitmap.width / 2f
        val hy = corner.y + s.bottomRightBitmap.height / 2f
        view.touch(MotionEvent.ACTION_DOWN, hx, hy)
        val dx = hx - 230f
        val dy = hy - 210f
        // The pointer's offset from the centre (dx, dy) is turned a quarter turn and doubled to
        // (-2dy, 2dx). Its length doubles and its angle grows by 90°, hence scale 2 and rotation
        // 90.
        view.touch(MotionEvent.ACTION_MOVE, 230f - 2 * dy, 210f + 2 * dx)
        assertEquals(2f, s.scale, 0.01f)
        assertEquals(90f, s.rotation, 0.5f)
        view.touch(MotionEvent.ACTION_UP, 0f, 0f)

        val del = s.topLeftPoint
        // Taps the centre of the top-left icon, half an icon out from the scaled, rotated
        // topLeftPoint, which removes the only sticker.
        view.touch(MotionEvent.ACTION_DOWN, del.x - s.topLeftBitmap.width / 2f, del.y - s.topLeftBitmap.height / 2f)
        assertTrue(view.stickers.isEmpty())
    }

    private fun View.touch(action: Int, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }
}
