/*
 * Robolectric tests for the wallpaper tab and the page that downloads a wallpaper and sets it, run
 * against a loopback AppBackendServer that records the requests it gets. The tests open screens
 * through their real intents, then click, poll with waitFor and check toasts, the saved file and
 * the wallpaper shadow. Each download test first deletes the file FileUtils.getPath gives for its
 * URL, so the page starts with nothing downloaded. The server and Koin are stopped after every
 * test.
 */
package videotest

import android.app.Activity
import android.app.WallpaperManager
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.download.model.FileUtils
import com.sollario.fjhfjr.uidkke.MainActivity
import com.sollario.fjhfjr.uidkke.waldlele.ThirdTabFragment
import com.sollario.fjhfjr.uidkke.waldlele.WallpaperListAdapter
import com.sollario.fjhfjr.uidkke.waldlele.WallpaperSetActivity
import com.xd.camera.sweetbud.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.server.AppBackendServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WallpaperTabTest {
    private val server = AppBackendServer().install()

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    /**
     * Starting from a plain Activity lets its shadow capture the intent WallpaperSetActivity.start
     * builds, and the page is then built from that intent.
     */
    private fun openSetPage(url: String): WallpaperSetActivity {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        WallpaperSetActivity.start(from, url)
        return Robolectric.buildActivity(WallpaperSetActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
    }

    @Test
    fun theTabListsTheWallpapersAndATapOpensTheChosenOne() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<LinearLayout>(R.id.ll_three).performClick()
        ShadowLooper.idleMainLooper()
        val fragment = main.supportFragmentManager.fragments.first { it is ThirdTabFragment }
        val adapter = fragment.requireView().findViewById<RecyclerView>(R.id.rcv_wallpaper).adapter as WallpaperListAdapter
        waitFor("wallpaper list") { adapter.itemCount == 4 }
        assertEquals(listOf("晨曦", "海蓝", "森林", "暮色"), adapter.data.map { it.title })
        // Tapping position 1 opens the set page for sea.png and marks only that row as selected.
        adapter.getOnItemClickListener()!!.onItemClick(adapter, fragment.requireView(), 1)
        assertEquals(WallpaperSetActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(server.baseUrl + "files/sea.png", WallpaperSetActivity.name)
        assertEquals(listOf(false, true, false, false), adapter.data.map { it.selected })
    }

    @Test
    fun downloadShowsProgressThenSetMakesItTheWallpaperAndBackWaitsWhileBusy() {
        setOnline(true)
        allowAllFilesAccess()
        val url = server.baseUrl + "files/forest.png"
        File(FileUtils.getPath(url)).delete()
        val page = openSetPage(url)
        val back = page.findViewById<LinearLayout>(R.id.ll_back)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ll_tv_download).visibility)
        // Set before the click; the test then relies on the download still running when the back
        // button turns disabled.
        server.chunkDelayMs = 2
        page.findViewById<View>(R.id.ll_tv_download).performClick()
        waitFor("download under way") { !back.isEnabled }
        // Back is consumed while the download is busy, and the page stays open.
        assertTrue(page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(page.isFinishing)
        waitFor("saved") { ShadowToast.getTextOfLatestToast() == "保存成功" }
        assertEquals("100%", page.findViewById<TextView>(R.id.tv_load_percent).text.toString())
        assertEquals(View.GONE, page.findViewById<View>(R.id.ll_tv_download).visibility)
        assertTrue(FileUtils.exists(url))

        page.findViewById<TextView>(R.id.tv_set).performClick()
        waitFor("wallpaper set") { page.isFinishing }
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast())
        assertEquals(360, shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(WallpaperManager.FLAG_SYSTEM)?.width)
    }

    @Test
    fun offlineDownloadSaysSoAndSetAsksForTheDownloadFirst() {
        setOnline(false)
        val url = server.baseUrl + "files/dusk.png"
        File(FileUtils.getPath(url)).delete()
        val page = openSetPage(url)
        page.findViewById<View>(R.id.ll_tv_download).performClick()
        assertEquals("网络连接异常！", ShadowToast.getTextOfLatestToast())
        // With no file saved, set asks for the download first instead of setting anything.
        page.findViewById<TextView>(R.id.tv_set).performClick()
        assertEquals("请下载后再来设置哦", ShadowToast.getTextOfLatestToast())
        assertTrue(server.received.none { it.range != null }) // no download asked (only the preview)
    }
}
