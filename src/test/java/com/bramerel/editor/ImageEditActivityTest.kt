/*
 * Drives ImageEditActivity under Robolectric with native graphics in each of its four modes: text
 * (1), stickers (2), brush and eraser (3) and watermark (4). It also covers an unreadable picture,
 * a direct addWatermark call with empty text, and the back-confirm dialog. Every test opens the
 * activity through open, which runs the full lifecycle and drains the main looper before any view
 * is touched. Results are read from the views' own fields, from the next started intent, or by
 * decoding the saved file. Pixels are compared with colourDistance against the blue background
 * that makePicture paints.
 */
package com.bramerel.editor

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.camera.ui.home.effect.EffectDetailActivity
import com.app.camera.ui.home.effect.FunctionalDisplayActivity
import com.bramerel.editor.ui.adapter.CardColorVisibilityAdapter
import com.bramerel.editor.ui.adapter.DrawPaintView
import com.bramerel.editor.ui.adapter.ImageEditActivity
import com.bramerel.editor.ui.adapter.StickerTextView
import com.bramerel.editor.ui.adapter.StickerView
import com.xd.camera.sweetbud.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.koin.core.context.stopKoin
import org.junit.runner.RunWith
import app.permission.addWatermark
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import shared.dialog.core.common.ExitConfirmDialog
import shared.ui.core.common.widget.TextInputDialog

/** ImageEditActivity opened as ImagePickerActivity opens it (edit_type, imageUri), one test per edit type. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageEditActivityTest {
    @After
    fun stopApp() = stopKoin() // the app starts Koin once per test application

    /**
     * The Robolectric application: the cache directory the pictures are written to, and the
     * context for the gallery folder lookup.
     */
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The same colour makePicture fills with. Untouched pixels are told apart from edited ones by
     * their distance to it.
     */
    private val blue = Color.rgb(30, 90, 200)

    /**
     * setup() takes the activity through create, start and resume, and idleMainLooper then runs
     * anything it posted to the main thread. By default the picture is a fresh 400x300 blue PNG in
     * the cache.
     */
    private fun open(editType: Int, picture: String = makePicture(context)): ImageEditActivity {
        val intent = Intent(context, ImageEditActivity::class.java).putExtra("edit_type", editType).putExtra("imageUri", picture)
        val activity = Robolectric.buildActivity(ImageEditActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    /**
     * Runs the view's draw code once into an offscreen bitmap of its own size, without a window.
     * Bitmap.createBitmap throws if the view still has zero width or height.
     */
    private fun View.drawOnce() = draw(Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)))

    /**
     * Only works for a holder that is already laid out. For any other position the !! throws
     * NullPointerException.
     */
    private fun RecyclerView.clickItem(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    /**
     * One gesture with a shared downTime and events 10 ms apart: down at the start, a move to the
     * midpoint, a move to the end, then up there. For example, drag(100, 100, 120, 120) passes
     * through (110, 110).
     */
    private fun View.drag(x1: Float, y1: Float, x2: Float, y2: Float) {
        val t = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0))
        dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0))
        dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x2, y2, 0))
        dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x2, y2, 0))
    }

    /**
     * Types text, confirms it with iv_sure, then picks colour position 2. Saving must finish the
     * activity, write exactly one gallery file and release editedBitmap.
     */
    @Test
    fun textIsColouredAndSavedIntoThePicture() {
        val activity = open(1)
        val view = activity.findViewById<StickerTextView>(R.id.crop_view)
        activity.findViewById<EditText>(R.id.et_text_content).setText("Hello")
        activity.findViewById<View>(R.id.iv_sure).performClick()
        assertEquals("Hello", view.text)
        val colours = activity.findViewById<RecyclerView>(R.id.recycler_view)
        colours.clickItem(2)
        assertEquals("#FF7C4A", view.textColor)
        // Only the picked entry, position 2, has its visible flag set among the first three.
        assertEquals(listOf(false, false, true), (colours.adapter as CardColorVisibilityAdapter).data.take(3).map { it.visible })

        activity.findViewById<View>(R.id.tv_save).performClick()
        // single() fails unless the gallery folder holds exactly one file, so a leftover file or a
        // second save also fails.
        val saved = BitmapFactory.decodeFile(galleryFiles(context).single().path)
        assertTrue(activity.isFinishing)
        assertNull(view.editedBitmap) // released after saving, never drawn recycled
        val pixels = IntArray(saved.width * saved.height).also { saved.getPixels(it, 0, saved.width, 0, 0, saved.width, saved.height) }
        // Blue (30, 90, 200) is 225 + 34 + 126 = 385 away from #FF7C4A (255, 124, 74). Any pixel
        // under 80 must therefore come from the coloured text.
        assertTrue(pixels.any { colourDistance(it, Color.parseColor("#FF7C4A")) < 80 })
    }

    /**
     * Drags the text 20 px right and 20 px down and checks that the centre follows. After iv_clear
     * empties the text, a second drag starting on the new centre must leave the centre where it
     * was.
     */
    @Test
    fun aTouchAfterTheDraggedTextWasClearedMovesNothing() {
        val activity = open(1)
        val view = activity.findViewById<StickerTextView>(R.id.crop_view)
        activity.findViewById<EditText>(R.id.et_text_content).setText("Hello")
        activity.findViewById<View>(R.id.iv_sure).performClick()
        // centerX and centerY are only read after one draw pass.
        view.drawOnce()
        val x = view.centerX.toFloat()
        val y = view.centerY.toFloat()
        view.drag(x, y, x + 20, y + 20)
        // Compared as ints, so x and y are truncated the way the view's own centre values are.
        assertEquals(listOf(x.toInt() + 20, y.toInt() + 20), listOf(view.centerX, view.centerY))
        activity.findViewById<View>(R.id.iv_clear).performClick()
        view.drag(x + 20, y + 20, x + 60, y + 60)
        assertEquals("", view.text)
        assertEquals(listOf(x.toInt() + 20, y.toInt() + 20), listOf(view.centerX, view.centerY))
    }

    /**
     * For each type 1 to 4, opens a path that was never written and does that mode's minimal
     * input: text for 1, a watermark for 4. Saving must show the failure toast and keep the
     * activity open.
     */
    @Test
    fun anUnreadablePictureKeepsEveryModeOpenAndSavingFails() {
        for (editType in 1..4) {
            val activity = open(editType, File(context.cacheDir, "missing.png").path)
            if (editType == 1) {
                activity.findViewById<EditText>(R.id.et_text_content).setText("Hello")
                activity.findViewById<View>(R.id.iv_sure).performClick()
                activity.findViewById<View>(R.id.crop_view).drawOnce()
            }
            if (editType == 4) {
                activity.findViewById<View>(R.id.tv_wate_matermark).performClick()
                val dialog = ShadowDialog.getLatestDialog() as TextInputDialog
                dialog.input.setText("SweetBud")
                // The confirm button is found by its label in the dialog's view tree.
                dialog.window!!.decorView.findText("确定")!!.performClick()
            }
            activity.findViewById<View>(R.id.tv_save).performClick()
            assertEquals("保存失败了", ShadowToast.getTextOfLatestToast())
            assertFalse(activity.isFinishing)
        }
    }

    /**
     * Eleven taps on the first sticker leave ten stickers and show the cap toast. Saving then
     * starts EffectDetailActivity with type 14 and the saved file's path in imageUri, empties the
     * sticker list and finishes.
     */
    @Test
    fun stickersAreCappedAndTheSavedPictureOpensEffectDetail() {
        val activity = open(2)
        val stickers = activity.findViewById<StickerView>(R.id.sticker_view)
        val strip = activity.findViewById<RecyclerView>(R.id.recycler_view2)
        repeat(11) { strip.clickItem(0) }
        assertEquals(10, stickers.stickers.size)
        assertEquals("最多添加10张贴图", ShadowToast.getTextOfLatestToast())

        activity.findViewById<View>(R.id.tv_save).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(EffectDetailActivity::class.java.name, next.component!!.className)
        assertEquals(14, next.getIntExtra("type", 0))
        val saved = BitmapFactory.decodeFile(next.getStringExtra("imageUri"))
        // A centre pixel more than 60 away from blue shows that something other than the
        // background was drawn there.
        assertTrue(colourDistance(saved.getPixel(saved.width / 2, saved.height / 2), blue) > 60) // a sticker sits in the middle
        assertTrue(stickers.stickers.isEmpty())
        assertTrue(activity.isFinishing)
    }

    /**
     * The seekbar value 12 becomes the brush stroke width. The brush stroke crosses the picture at
     * mid-height, 5 px in from each edge. The eraser then goes from the left edge to 20 px short
     * of the middle, so the stroke survives only right of the middle.
     */
    @Test
    fun brushPaintsAndEraserTakesOnlyTheStrokeAway() {
        val activity = open(3)
        val paint = activity.findViewById<DrawPaintView>(R.id.draw_paint_view)
        activity.findViewById<SeekBar>(R.id.seekbar).progress = 12
        assertEquals(12f, paint.brushPaint.strokeWidth)
        activity.findViewById<RecyclerView>(R.id.recycler_view3).clickItem(3) // #71C297
        // imageLeft and imageTop offset the picture inside the view, so these points are view
        // coordinates that land on the picture.
        val y = paint.imageTop + paint.editedBitmap.height / 2f
        val left = paint.imageLeft + 5f
        val right = paint.imageLeft + paint.editedBitmap.width - 5f
        paint.drag(left, y, right, y)
        val eraser = activity.findViewById<TextView>(R.id.tv_eraser)
        // The toggle's label shows the mode: 退出擦除 while erasing, 擦除 once back to the brush.
        eraser.performClick()
        assertEquals("退出擦除", eraser.text.toString())
        paint.drag(left, y, paint.imageLeft + paint.editedBitmap.width / 2f - 20, y)
        eraser.performClick()
        assertEquals("擦除", eraser.text.toString())

        activity.findViewById<View>(R.id.tv_save).performClick()
        val saved = BitmapFactory.decodeFile(galleryFiles(context).single().path)
        val row = saved.height / 2
        // A quarter of the width from the right lies in the kept stroke, and a quarter from the
        // left lies in the erased part.
        assertTrue(colourDistance(saved.getPixel(saved.width * 3 / 4, row), Color.parseColor("#71C297")) < 40)
        assertTrue(colourDistance(saved.getPixel(saved.width / 4, row), blue) < 40)
        assertTrue(activity.isFinishing)
    }

    /**
     * Confirming text in TextInputDialog swaps editedBitmap for a new bitmap and recycles the old
     * one. The new bitmap must have over 50 near-white pixels. The gallery stays empty until save,
     * and save then adds exactly one file.
     */
    @Test
    fun watermarkIsTiledOverThePictureShown() {
        val activity = open(4)
        val view = activity.findViewById<StickerTextView>(R.id.crop_view)
        val before = view.editedBitmap
        activity.findViewById<View>(R.id.tv_wate_matermark).performClick()
        val dialog = ShadowDialog.getLatestDialog() as TextInputDialog
        dialog.input.setText("SweetBud")
        dialog.window!!.decorView.findText("确定")!!.performClick()
        ShadowLooper.idleMainLooper()

        val shown = view.editedBitmap
        assertTrue(before.isRecycled)
        assertFalse(shown.isRecycled)
        val pixels = IntArray(shown.width * shown.height).also { shown.getPixels(it, 0, shown.width, 0, 0, shown.width, shown.height) }
        // Blue is 225 + 165 + 55 = 445 away from white, so every pixel under 120 comes from the
        // watermark.
        assertTrue(pixels.count { colourDistance(it, Color.WHITE) < 120 } > 50)
        assertTrue(galleryFiles(context).isEmpty()) // the watermarked picture stays in the cache until 保存
        activity.findViewById<View>(R.id.tv_save).performClick()
        assertEquals(1, galleryFiles(context).size)
    }

    /**
     * Calls addWatermark with empty text on a landscape and a portrait picture. It must return
     * within 20 s, recycle its input, and return a bitmap at least w x h in which every pixel
     * stays within 10 of blue.
     */
    @Test
    fun anEmptyWatermarkTextLeavesThePictureUnmarked() {
        for ((w, h) in listOf(400 to 300, 300 to 400)) {
            val picture = BitmapFactory.decodeFile(makePicture(context, w, h))
            var marked: Bitmap? = null
            // on a daemon thread, so a hang fails the test instead of stopping the suite
            val worker = Thread { marked = addWatermark(context, picture, "") }.apply { isDaemon = true; start(); join(20000) }
            // join(20000) gives up after 20 s, and a worker still running then fails here.
            assertFalse(worker.isAlive)
            assertTrue(picture.isRecycled)
            // join gives the happens-before edge that makes the worker's write to marked visible
            // here.
            val pixels = IntArray(w * h).also { marked!!.getPixels(it, 0, w, 0, 0, w, h) }
            assertTrue(pixels.all { colourDistance(it, blue) < 10 })
        }
    }

    /**
     * Back only shows ExitConfirmDialog. Confirming it starts FunctionalDisplayActivity with type
     * 2 and finishes the activity.
     */
    @Test
    fun backAsksFirstAndConfirmOpensTheRecommendedEffect() {
        val activity = open(1)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        val dialog = ShadowDialog.getLatestDialog() as ExitConfirmDialog
        dialog.window!!.decorView.findText("确定")!!.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(FunctionalDisplayActivity::class.java.name, next.component!!.className)
        assertEquals(2, next.getIntExtra("type", 0))
        assertTrue(activity.isFinishing)
    }
}
