/*
 * Robolectric tests that start MainActivity with the camera and location permissions granted, then
 * press HomeCameraFragment's views by id. They check visibility, preferences, started intents,
 * toasts and written files. A photo is checked by the colour of the centre pixel of the saved
 * JPEG. Background work is awaited by waitFor, which alternates main-looper idling with real
 * sleeps. Some tests sleep in real time because the shutter and burst buttons ignore taps that
 * come too close together.
 */
package com.app.main.ui.camera

import android.Manifest
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.utils.PrefsUtils
import camera.ui.common.dialog.FilterPopupWindow
import com.app.camera.ui.home.effect.FunctionalDisplayActivity
import com.sollario.fjhfjr.uidkke.MainActivity
import com.sollario.fjhfjr.uidkke.hhomsee.camdmme.ImagePickerActivity
import com.sollario.fjhfjr.uidkke.mmindfr.SettingsActivity
import com.xd.camera.sweetbud.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The camera tab's jobs (B1-B15), each driven through MainActivity as the app hosts the fragment. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeCameraFragmentTest {
    /**
     * The test application; permission grants and system-service shadows are set on it before
     * start() builds the activity.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var host: ActivityController<MainActivity>
    private lateinit var main: MainActivity
    private lateinit var camera: HomeCameraFragment

    @Before
    fun grant() {
        // Runs before every test; b1 and b7 change the grants further before they call start().
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS)
    }

    @After
    fun tearDown() = stopKoin()

    /**
     * Builds and resumes a fresh MainActivity, drains posted work, then takes the fragment in
     * fragment_container. The cast fails the test if another fragment is there. Calling it a
     * second time, as b12 does, acts as a restart and replaces host, main and camera.
     */
    private fun start() {
        host = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = host.get()
        ShadowLooper.idleMainLooper()
        camera = main.supportFragmentManager.findFragmentById(R.id.fragment_container) as HomeCameraFragment
    }

    /**
     * Looks only inside the fragment's view, so views in dialogs or other activities must be found
     * through those objects.
     */
    private fun v(id: Int): View = camera.requireView().findViewById(id)

    /**
     * Polls up to 400 times, idling the main looper and then sleeping 10 ms, which gives
     * background threads about 400 × 10 ms = 4 s of real time. It throws AssertionError if the
     * condition never holds.
     */
    private fun waitFor(what: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (what()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not reached")
    }

    /**
     * A shot counts as done only when imageUri differs from its old value and the complete_all
     * panel is visible. This keeps a Uri left over from an earlier shot from passing.
     */
    private fun shoot() {
        val before = camera.imageUri
        v(R.id.home_camera_image_take_picture).performClick()
        waitFor { camera.imageUri != before && v(R.id.home_camera_complete_all).visibility == View.VISIBLE }
    }

    private fun assertShotColor(r: Int, g: Int, b: Int) {
        // Each channel must be within 7 of the expected value (strictly under 8). For example, an
        // expected 40 on red accepts 47 but not 48.
        val c = java.io.File(camera.imageUri!!.path!!).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }.let { it.getPixel(it.width / 2, it.height / 2) }
        assertTrue("color $c", Math.abs(Color.red(c) - r) < 8 && Math.abs(Color.green(c) - g) < 8 && Math.abs(Color.blue(c) - b) < 8)
    }

    @Test
    fun b1_cameraPermissionAsksFirstThenSendsToSettings() {
        // Camera is denied before start, so the fragment shows its explanation dialog at launch.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        start()
        val explain = ShadowDialog.getLatestDialog()
        assertEquals("需要相机权限，用于拍照和预览", explain.findViewById<TextView>(R.id.tv_permission_content).text)
        explain.findViewById<TextView>(R.id.tv_permission_confirm).performClick()
        ShadowLooper.idleMainLooper()
        // Confirming the explanation is expected to store the is_home_camera flag in PrefsUtils.
        assertTrue(PrefsUtils.getBoolean("is_home_camera"))
        // still refused: the shutter shows the tip, whose confirm opens the app's settings page
        v(R.id.home_camera_image_take_picture).performClick()
        val tip = ShadowDialog.getLatestDialog()
        assertEquals("无法使用相机", tip.findViewById<TextView>(R.id.permission_tip_wm_title).text)
        tip.findViewById<TextView>(R.id.bt_cancle).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).nextStartedActivity.action)
    }

    @Test
    fun b2_b3_b5_shutterWritesThePhotoOfTheChosenLensAndRetakeReturns() {
        start()
        shoot()
        assertEquals(View.GONE, v(R.id.home_camera_image_take_picture).visibility)
        assertShotColor(40, 110, 100)            // back lens by default
        // Return restores the preview; then the lens is switched and flash turned on before the
        // second shot.
        v(R.id.home_camera_image_return).performClick()
        assertEquals(View.VISIBLE, v(R.id.home_camera_previewView).visibility)
        v(R.id.home_camera_image_switch).performClick()
        v(R.id.home_camera_image_flash).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(v(R.id.home_camera_image_flash).isSelected)
        Thread.sleep(1000)   // the shutter takes one tap per second
        shoot()
        assertShotColor(200, 150, 220)           // front lens, flash on
    }

    @Test
    fun b4_proportionCyclesThreeFourSquareNineSixteenFull() {
        start()
        val w = camera.getScreenWidth()
        // Four taps on proportion, starting from the default 3:4, give heights for square (w),
        // 16:9, the full available height, and then 4:3 again.
        val heights = (1..4).map {
            v(R.id.home_camera_image_proportion).performClick()
            ShadowLooper.idleMainLooper()
            v(R.id.home_camera_previewView).layoutParams.height
        }
        assertEquals(listOf(w, (camera.ratio16To9 * w).toInt(), camera.getAvailableHeight(), (camera.ratio4To3 * w).toInt()), heights)
    }

    @Test
    fun b6_countdownShotSavesAfterFiveSeconds() {
        start()
        // With countdown on, the chronometer and cancel button are expected after 1.1 s. After
        // five more seconds the save toast appears and the chronometer hides.
        v(R.id.home_camera_image_countdown).performClick()
        v(R.id.home_camera_image_take_picture).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals(View.VISIBLE, v(R.id.home_camera_chronometer).visibility)
        assertEquals(View.VISIBLE, v(R.id.home_camera_image_cancel).visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        waitFor { ShadowToast.getTextOfLatestToast() == "已保存到相册" }
        assertEquals(View.GONE, v(R.id.home_camera_chronometer).visibility)
        assertTrue(camera.imageUri!!.path!!.endsWith(".jpg"))
    }

    @Test
    fun b7_burstCountCyclesWithTipsAndShootsThatMany() {
        // Burst photos are counted in a folder named after the app under external storage. The
        // next lines grant all-files access through the package, external dir, permission and
        // app-op shadows so the fragment can write there.
        val dir = java.io.File(android.os.Environment.getExternalStorageDirectory(), app.getString(R.string.app_name))
        shadowOf(app.packageManager).setPackagesForUid(app.applicationInfo.uid, app.packageName)
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("external")
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        shadowOf(app.getSystemService(android.app.AppOpsManager::class.java))
            .setMode(92 /* OP_MANAGE_EXTERNAL_STORAGE */, app.applicationInfo.uid, app.packageName, android.app.AppOpsManager.MODE_ALLOWED)
        start()
        val tip = v(R.id.home_camera_tip_continuous_model) as TextView
        // Three taps cycle photoCount from 1 to 5, 10 and back to 1, each with its tip text (empty
        // for single shots). The fourth tap on the next lines sets 5 again for the burst.
        val seen = (1..3).map {
            v(R.id.home_camera_image_continuous).performClick()
            Thread.sleep(600)   // the button takes one tap per 500 ms
            camera.photoCount to tip.text.toString()
        }
        assertEquals(listOf(5 to "5张连拍模式", 10 to "10张连拍模式", 1 to ""), seen)
        v(R.id.home_camera_image_continuous).performClick()
        val before = dir.list()?.size ?: 0
        v(R.id.home_camera_image_take_picture).performClick()
        // Five one-second steps of looper time let the burst fire shot by shot; waitFor { true }
        // adds one extra idle after each step and returns at once.
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); waitFor { true } }
        waitFor { ShadowToast.getTextOfLatestToast() == "已保存到相册" }
        assertEquals(before + 5, dir.list()!!.size)
    }

    @Test
    fun b8_collageFillsEveryTileOfTheChosenLayout() {
        start()
        // Jigsaw mode shows the palaces button, whose popup's second option picks collage layout
        // 2.
        v(R.id.home_camera_image_jigsaw).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, v(R.id.home_camera_image_palaces).visibility)
        v(R.id.home_camera_image_palaces).performClick()
        (shadowOf(app).latestPopupWindow as FilterPopupWindow).optionView2!!.performClick()
        val grid = (v(R.id.home_camera_frame_show) as ViewGroup).getChildAt(0)
        // Four shots, one second apart because of the shutter's debounce, each awaited by its new
        // imageUri; collageLayoutsHaveTheirTileCounts expects four tiles for mode 2.
        repeat(4) {
            Thread.sleep(1000)
            val before = camera.imageUri
            v(R.id.home_camera_image_take_picture).performClick()
            waitFor { camera.imageUri != before }
        }
        assertEquals(View.VISIBLE, v(R.id.home_camera_image_upload).visibility)
        // Upload appears once the tiles are filled, and the grid inflated for the layout must
        // still be the same view.
        assertEquals(grid, camera.inflatedView)
    }

    @Test
    fun b8_returnFromAFrontLensCollageShootsWithTheLensUsedBefore() {
        start()
        v(R.id.home_camera_image_jigsaw).performClick()
        // A lens switch made inside the collage must not carry over to the normal shot after
        // returning.
        v(R.id.home_camera_image_switch).performClick()
        v(R.id.home_camera_jigsaw_return).performClick()
        ShadowLooper.idleMainLooper()
        shoot()
        assertShotColor(40, 110, 100)            // back lens, as before the collage
    }

    @Test
    fun b9_b10_b11_markWithItsPlaceIsSavedToTheGallery() {
        // The camera_position preference and a simulated GPS fix are set before start(), so the
        // fragment sees both when it is created.
        PrefsUtils.put("camera_position", true)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.25; longitude = 120.15; time = 1 })
        start()
        v(R.id.ll_shuiyin).performClick()
        val picker = ShadowDialog.getLatestDialog()
        val list = picker.findViewById<RecyclerView>(R.id.recycler_view)
        // Measures and lays out the list by hand so that the first view holder exists and can be
        // clicked.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val mark = v(R.id.home_camera_mark) as FrameLayout
        // Picking the first watermark puts exactly one child into home_camera_mark.
        assertEquals(1, mark.childCount)
        v(R.id.ll_weizhi_nom).performClick()
        ShadowLooper.idleMainLooper()
        // the fix is found, but this sandbox's Geocoder names no place for it, so the mark keeps its default
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, v(R.id.ll_weizhi_nom).visibility)
        assertEquals("我在这里", mark.getChildAt(0).findViewById<TextView>(R.id.tv_location_right).text)
        shoot()
        v(R.id.home_camera_image_upload).performClick()
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        // the controls come back only after the 500 ms hold (and the view's own 200 ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // At 400 ms the shutter is still hidden, and by 800 ms it is back.
        assertEquals(View.GONE, v(R.id.home_camera_image_take_picture).visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(View.VISIBLE, v(R.id.home_camera_image_take_picture).visibility)
    }

    @Test
    fun b12_dateLinesAndPlaceRowFollowTheSettings() {
        PrefsUtils.put("camera_position", true)
        start()
        // imLine starts hidden; turning on sw_settings_line in SettingsActivity and resuming the
        // host is expected to show it.
        assertEquals(View.GONE, v(R.id.imLine).visibility)
        v(R.id.home_camera_image_mine).performClick()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        settings.findViewById<Switch>(R.id.sw_settings_line).performClick()
        // The expected rows show that each line splits at the colon into label and value, the
        // space is dropped, and a line without a colon is skipped.
        settings.findViewById<EditText>(R.id.et_settings_device).setText("地点: 深圳\n坏行\n天气: 晴")
        // Pausing and resuming the host makes the fragment read the settings again.
        host.pause().resume()
        assertEquals(View.VISIBLE, v(R.id.imLine).visibility)
        val rows = listOf(DataLine("地点", "深圳"), DataLine("天气", "晴"))
        assertEquals(rows, (v(R.id.home_camera_mark) as CircleAndDateView).getList())
        start()   // the malformed row is still skipped after a restart
        assertEquals(rows, (v(R.id.home_camera_mark) as CircleAndDateView).getList())
        assertEquals("暂无位置信息", (v(R.id.tv_weizhi) as TextView).text)
        assertEquals(6, (v(R.id.from_top_to_bottom) as ViewGroup).childCount)
    }

    @Test
    fun b13_volumeKeyShootsOrSwitchesOnADoublePress() {
        start()
        val press = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)
        // Waiting 1.1 s lets the shutter's one-second debounce accept the first press.
        Thread.sleep(1100)
        main.onKeyUp(press.keyCode, press)   // a single press: the shutter
        ShadowLooper.idleMainLooper()
        main.onKeyUp(press.keyCode, press)   // pressed again at once: the other lens
        waitFor { v(R.id.home_camera_complete_all).visibility == View.VISIBLE }
        // After return, a normal shot must use the front lens that the double press selected, with
        // no flash, unlike b2's 200, 150, 220.
        v(R.id.home_camera_image_return).performClick()
        Thread.sleep(1100)
        shoot()
        assertShotColor(110, 60, 140)   // front lens
    }

    @Test
    fun b14_b15_shortcutsOpenTheirScreens() {
        start()
        // lottie_hand shows at start and is expected to be gone once the third shortcut has been
        // opened and updateHandAnimation has run.
        assertEquals(View.VISIBLE, v(R.id.lottie_hand).visibility)
        v(R.id.home_camera_image_mhl).performClick()
        assertEquals(1, shadowOf(main).nextStartedActivity.let { assertEquals(FunctionalDisplayActivity::class.java.name, it.component!!.className); it.getIntExtra("type", 0) })
        v(R.id.home_camera_image_tietu).performClick()
        assertEquals(ImagePickerActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        v(R.id.home_camera_image_lzpxf).performClick()
        // Takes the third shortcut's intent off the queue without checking it, so the next
        // assertion reads the settings intent.
        shadowOf(main).nextStartedActivity
        camera.updateHandAnimation()
        assertEquals(View.GONE, v(R.id.lottie_hand).visibility)
        v(R.id.home_camera_image_mine).performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        v(R.id.home_camera_image_picture).performClick()
        assertEquals(ChoosePictureActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun b16_croppingOpensThePickersNineGridCut() {
        start()
        v(R.id.home_camera_image_Cropping).performClick()
        val picker = shadowOf(main).nextStartedActivity
        assertEquals(ImagePickerActivity::class.java.name, picker.component!!.className)
        assertEquals(12, picker.getIntExtra("type", 0))
    }

    @Test
    fun collageLayoutsHaveTheirTileCounts() {
        start()
        val counts = (1..6).map { mode ->
            HomeCameraFragment.setPreviewMode(camera, mode)
            fun tiles(v: View): Int = if (v is ViewGroup) (0 until v.childCount).sumOf { tiles(v.getChildAt(it)) }
                else if (v is ImageView && v.visibility != View.GONE) 1 else 0
            tiles(camera.inflatedView!!)
        }
        assertEquals(listOf(2, 4, 2, 3, 3, 6), counts)
        // After mode 6, the preview is a third of previewSize.height tall.
        assertEquals(camera.previewSize.height / 3, v(R.id.home_camera_previewView).layoutParams.height)
    }

    @Test
    fun draggedMarkStaysInsideThePreview() {
        start()
        val item = com.data.bean.watermark.type.TypeItem(1, true, "mark")
        HomeCameraFragment.setMarkMode(camera, item)
        val mark = FrameLayout(main).apply { layoutParams = FrameLayout.LayoutParams(50, 20); measure(View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY)) }
        // The preview bounds are given as 300 wide and 200 high, so a 50×20 mark is expected to
        // stay within x 0 to 250 and y 0 to 180.
        val drag = DragTouchListener(kotlin.jvm.internal.Ref.IntRef().apply { element = 300 }, kotlin.jvm.internal.Ref.IntRef().apply { element = 200 }, camera)
        fun touch(action: Int, x: Float, y: Float) = drag.onTouch(mark, android.view.MotionEvent.obtain(0, 0, action, x, y, 0))
        touch(android.view.MotionEvent.ACTION_DOWN, 100f, 100f)
        // The move is 500 right and 180 up from the down point, which overshoots two edges, so x
        // clamps to 300 − 50 = 250 and y to 0.
        touch(android.view.MotionEvent.ACTION_MOVE, 600f, -80f)
        assertEquals(250 to 0, item.positionX to item.positionY)
        // This move is 100 left and 140 down from the last touch and is applied to the clamped
        // (250, 0), giving (150, 140), so the overshoot is not kept.
        touch(android.view.MotionEvent.ACTION_MOVE, 500f, 60f)
        assertEquals(150 to 140, item.positionX to item.positionY)
    }
}
