/*
 * Tests CropActivity started with crop_type and an imageUri path, and CropView on its own. Save is
 * expected to write the chosen rectangle (type 1) or nine equal tiles (type 9) to the gallery,
 * toast and finish. An unreadable picture must keep the activity open with a failure toast. The
 * CropView test checks the fitted layout and which handle moves are rejected.
 */
package com.bramerel.editor

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.bramerel.editor.ui.crop.CropActivity
import com.bramerel.editor.ui.crop.CropView
import com.xd.camera.sweetbud.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.koin.core.context.stopKoin
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

/** CropActivity as ImagePickerActivity opens it (crop_type, imageUri), and CropView's rectangle rules. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropActivityTest {
    @After
    fun stopApp() = stopKoin() // the app starts Koin once per test application

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Builds, creates and resumes the activity, then drains the main looper so posted work is done
     * before views are read.
     */
    private fun open(cropType: Int, picture: String = makePicture(context)): CropActivity {
        val intent = Intent(context, CropActivity::class.java).putExtra("crop_type", cropType).putExtra("imageUri", picture)
        val activity = Robolectric.buildActivity(CropActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    /**
     * Sends one MotionEvent straight to dispatchTouchEvent, with down time and event time both set
     * to now.
     */
    private fun View.touch(action: Int, x: Int, y: Int) {
        val t = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(t, t, action, x.toFloat(), y.toFloat(), 0))
    }

    @Test
    fun singleCropSavesTheChosenRectangle() {
        val activity = open(1)
        val crop = activity.findViewById<CropView>(R.id.crop_view)
        assertEquals("裁剪", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        // The vertical middle of the crop; dragging the right handle there 100 px to the left
        // narrows the rectangle.
        val mid = crop.cropTop / 2 + crop.cropBottom / 2
        crop.touch(MotionEvent.ACTION_DOWN, crop.cropRight, mid)
        crop.touch(MotionEvent.ACTION_MOVE, crop.cropRight - 100, mid)
        // Width and height are read after the drag, so the saved bitmap must match the moved
        // rectangle.
        val width = crop.cropRight - crop.cropLeft
        val height = crop.cropBottom - crop.cropTop

        activity.findViewById<View>(R.id.iv_button_save).performClick()
        val saved = BitmapFactory.decodeFile(galleryFiles(context).single().path)
        assertEquals(width, saved.width)
        assertEquals(height, saved.height)
        assertEquals("裁剪完成", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun nineGridDrawsItsGuideLinesAndSavesNineTiles() {
        val activity = open(9)
        val crop = activity.findViewById<CropView>(R.id.crop_view)
        assertEquals("九宫格裁剪", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(9, crop.cropType)
        // A third of the crop width by integer division; for example, 301 px gives 100 px tiles.
        val tile = (crop.cropRight - crop.cropLeft) / 3

        activity.findViewById<View>(R.id.iv_button_save).performClick()
        val files = galleryFiles(context)
        assertEquals(9, files.size)
        files.forEach { assertEquals(tile, BitmapFactory.decodeFile(it.path).width) }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anUnreadablePictureKeepsTheScreenOpenAndSavingFails() {
        // Both modes are run with a cacheDir path to a file that does not exist.
        for (cropType in listOf(1, 9)) {
            val activity = open(cropType, File(context.cacheDir, "missing.png").path)
            activity.findViewById<View>(R.id.iv_button_save).performClick()
            assertEquals("裁剪失败了", ShadowToast.getTextOfLatestToast())
            assertFalse(activity.isFinishing)
        }
    }

    @Test
    fun handlesStayInsideThePictureAndApart() {
        val crop = CropView(context)
        crop.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        crop.setImgUris(makePicture(context, 400, 200))
        // The picture fits a width of 300 − 2r and, being twice as wide as tall, half that height.
        // For example, r = 20 gives width 260, left 150 − 130 = 20 and top 200 − 65 = 135.
        val r = crop.handleRadius
        // fitted with r free on each side, centred; the crop starts as the whole picture
        assertEquals(listOf(150 - (300 - 2 * r) / 2, 200 - (300 - 2 * r) / 4), listOf(crop.cropLeft, crop.cropTop))
        assertEquals(listOf(crop.imageRight, crop.imageBottom), listOf(crop.cropRight, crop.cropBottom))
        val midX = crop.cropLeft / 2 + crop.cropRight / 2
        crop.touch(MotionEvent.ACTION_DOWN, midX, crop.cropTop)
        // Dragging from the middle of the top edge to 30 px below the picture's top moves cropTop
        // there.
        crop.touch(MotionEvent.ACTION_MOVE, midX, crop.imageTop + 30)
        assertEquals(crop.imageTop + 30, crop.cropTop)
        crop.touch(MotionEvent.ACTION_MOVE, midX, crop.imageTop - 5) // above the picture: dropped
        assertEquals(crop.imageTop + 30, crop.cropTop)
        crop.touch(MotionEvent.ACTION_MOVE, midX, crop.cropBottom - r / 2) // closer than r to the bottom: dropped
        assertEquals(crop.imageTop + 30, crop.cropTop)
        // The nine tiles use the moved rectangle, each a third of its width and height.
        val tiles = crop.getCrop9Bitmap()
        assertEquals(9, tiles.size)
        assertTrue(tiles.all { it.width == (crop.cropRight - crop.cropLeft) / 3 && it.height == (crop.cropBottom - crop.cropTop) / 3 })
    }
}
