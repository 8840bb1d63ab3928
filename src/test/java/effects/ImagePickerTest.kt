/*
 * Drives ImagePickerActivity over the FakeMedia gallery holding a.png and b.jpg. open installs the
 * gallery, builds the picker for a type and drains the main looper so the scanned tiles are in the
 * adapter. tap lays out the grid and clicks a view inside one tile. next moves the click clock on,
 * taps the confirm button and returns what started. The tests cover single selection, the screen
 * each type leads to, the two-photo type 7, the age dialog of type 4 and the camera tile.
 */
package effects

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.age.AgeSelectDialog
import com.app.camera.ui.home.effect.AgeActivity
import com.app.camera.ui.home.effect.PreviewActivity
import com.app.camera.ui.home.effect.ProcessActivity
import com.app.camera.ui.home.effect.ResultActivity
import com.bramerel.editor.ui.adapter.ImageEditActivity
import com.bramerel.editor.ui.crop.CropActivity
import com.sollario.fjhfjr.uidkke.hhomsee.camdmme.ComicCameraActivity
import com.sollario.fjhfjr.uidkke.hhomsee.camdmme.ImagePickerActivity
import com.sollario.fjhfjr.uidkke.hhomsee.vidiide.WheelView
import com.xd.camera.sweetbud.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImagePickerTest : ClickClockTest() {
    /**
     * These are written when the test instance is built; JUnit makes a new instance per test, so
     * each test writes them again before any open.
     */
    private val a = picture("a.png")
    private val b = picture("b.jpg")

    private fun open(type: Int): ImagePickerActivity {
        FakeMedia.install(a, b)
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, Intent().putExtra("type", type)).setup().get()
        // Idling delivers the gallery scan posted to the main looper before a test reads the
        // adapter.
        shadowOf(Looper.getMainLooper()).idle()
        return picker
    }

    /** Taps the tile at [position] (0 is the camera tile, then the newest picture first). */
    private fun tap(picker: ImagePickerActivity, position: Int, id: Int = R.id.iv_delete) {
        val rv = picker.findViewById<RecyclerView>(R.id.rv)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        // The default id is iv_delete; the tests tap it to select a picture tile.
        rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()
    }

    private fun next(picker: ImagePickerActivity): Intent? {
        nextClick()
        picker.findViewById<TextView>(R.id.tv_sure).performClick()
        // Null when the tap started nothing, as when too few photos are chosen.
        return shadowOf(picker).nextStartedActivity
    }

    @Test
    fun galleryIsListedBehindTheCameraTileAndOnePhotoIsSelectedAtATime() {
        val picker = open(1)
        // The empty url is the camera tile, and b is listed ahead of a.
        assertEquals(listOf("", b, a), picker.getImageAdapter()!!.data.map { it.url })
        assertEquals(null, next(picker))
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())
        tap(picker, 1)
        tap(picker, 2)
        // Tapping tile 2 after tile 1 leaves only a: this type replaces the choice instead of
        // adding to it.
        assertEquals(listOf(a), picker.getSelectedPaths())
        val started = next(picker)!!
        assertEquals(PreviewActivity::class.java.name, started.component!!.className)
        assertEquals(a, started.getStringExtra("imageUri"))
    }

    @Test
    fun nextRoutesByType() {
        // Several types share a screen: 2, 3 and 6 go to AgeActivity, and 5 and 9 go to
        // ProcessActivity.
        val routes = mapOf(2 to AgeActivity::class, 3 to AgeActivity::class, 6 to AgeActivity::class, 5 to ProcessActivity::class,
            9 to ProcessActivity::class, 8 to ResultActivity::class, 12 to CropActivity::class, 14 to ImageEditActivity::class)
        for ((type, screen) in routes) {
            // Each pass builds a new picker, so no selection carries over between types.
            val picker = open(type)
            tap(picker, 1)
            assertEquals("type $type", screen.java.name, next(picker)!!.component!!.className)
        }
    }

    @Test
    fun fusionTakesTwoPhotos() {
        val picker = open(7)
        tap(picker, 1)
        // With one of two photos chosen, the button shows the 1/2 count and next starts nothing.
        assertEquals("下一步1/2", picker.findViewById<TextView>(R.id.tv_sure).text)
        assertEquals(null, next(picker))
        tap(picker, 2)
        val started = next(picker)!!
        assertEquals(ProcessActivity::class.java.name, started.component!!.className)
        // imageUri is the photo tapped first (b at tile 1) and imageUri2 the second (a).
        assertEquals(listOf(b, a), listOf(started.getStringExtra("imageUri"), started.getStringExtra("imageUri2")))
    }

    @Test
    fun ageTypeAsksForTheAgeThenHandsItOn() {
        val picker = open(4)
        tap(picker, 1)
        next(picker)
        val dialog = ShadowDialog.getLatestDialog() as AgeSelectDialog
        val rows = dialog.findViewById<WheelView>(R.id.scroll_age_select_age).getChildAt(0) as ViewGroup
        // The wheel lists ages 5 to 70 with a blank row at each end, 68 rows in all.
        assertEquals(listOf("") + (5..70).map { "$it" } + "", (0 until rows.childCount).map { (rows.getChildAt(it) as TextView).text.toString() })
        // setSelection counts ages only, without the blank rows, so index 65 is 5 + 65 = 70.
        dialog.findViewById<WheelView>(R.id.scroll_age_select_age).setSelection(65) // the last age, 70
        dialog.findViewById<TextView>(R.id.tv_age_select_sure).performClick()
        val started = shadowOf(picker).nextStartedActivity
        assertEquals(AgeActivity::class.java.name, started.component!!.className)
        assertEquals(70, started.getIntExtra("target_age", 0))
        // Confirming an age also dismisses the dialog.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun cameraTileTakesAPhotoThatIsListedAndSelected() {
        // CAMERA is granted before the picker is built, so tapping the camera tile opens the
        // camera screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val picker = open(1)
        tap(picker, 0, R.id.iv_camera)
        val camera = shadowOf(picker).nextStartedActivityForResult
        assertEquals(ComicCameraActivity::class.java.name, camera.intent.component!!.className)
        val shot = picture("shot.png")
        // The camera's result carries the shot's path as imageUri.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("imageUri", shot))
        assertEquals(listOf(shot), picker.getSelectedPaths())
        // The shot is inserted into the gallery and selected at once.
        assertTrue(FakeMedia.rows.contains(shot))
        // After 1.1 s the rescan has listed the shot at index 1, the first picture behind the
        // camera tile.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100))
        assertEquals(shot, picker.getImageAdapter()!!.data[1].url)
    }
}
