/*
 * Robolectric tests for the video tab, its category and player pages, and the local-video picker,
 * run against a loopback VideoApiServer whose received list records each request's parameters in
 * order. Each test sets the network state, builds MainActivity, switches to the tab and, because
 * answers arrive on other threads, polls with waitFor while pumping the main looper. The tests
 * also drive the page with synthetic drags, clicks and queued activity intents. The local-video
 * tests serve MediaStore queries from FakeMediaProvider's in-memory table. The server and Koin are
 * torn down after every test, so each test starts the app afresh.
 */
package videotest

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.utils.PrefsUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sollario.fjhfjr.uidkke.MainActivity
import com.sollario.fjhfjr.uidkke.cclade.LocalVideoActivity
import com.sollario.fjhfjr.uidkke.cclade.PermissionGuideActivity
import com.sollario.fjhfjr.uidkke.cclade.VideoAdapter
import com.sollario.fjhfjr.uidkke.cclade.VideoCategoryActivity
import com.sollario.fjhfjr.uidkke.cclade.VideoListFragment
import com.sollario.fjhfjr.uidkke.cclade.VideoPlayer
import com.sollario.fjhfjr.uidkke.cclade.VideoPlayerActivity
import com.xd.camera.sweetbud.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaStore
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.util.DataSource
import stubs.server.VideoApiServer
import android.view.View
import android.app.Activity

@RunWith(RobolectricTestRunner::class)
class VideoTabTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own server and an empty
     * received list.
     */
    private val server = VideoApiServer().install()

    @After
    fun tearDown() {
        server.stop()
        // Koin refuses to start while a context is already running, so it is stopped here so that
        // the next test's MainActivity can start it again.
        stopKoin()
    }

    private fun openVideoTab(): Pair<MainActivity, VideoListFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Clicking ll_two switches to the video tab; idling the main looper lets the queued
        // fragment work run before the fragment is looked up.
        main.findViewById<LinearLayout>(R.id.ll_two).performClick()
        ShadowLooper.idleMainLooper()
        return main to main.supportFragmentManager.fragments.first { it is VideoListFragment } as VideoListFragment
    }

    /**
     * The adapter's item count stands for the rows shown; the !! throws if the list has no adapter
     * yet.
     */
    private fun VideoListFragment.rows() = requireView().findViewById<RecyclerView>(R.id.rcv_video).adapter!!.itemCount

    /** A drag on the refresh layout: down from fromY, then to toY. */
    private fun pull(layout: SmartRefreshLayout, fromY: Float, toY: Float) {
        // All three events share one time and x = 10, so the gesture is a single jump from fromY
        // to toY; 300 to 50 drags up (load more at the bottom), and 50 to 300 drags down (refresh
        // at the top).
        val t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to fromY, MotionEvent.ACTION_MOVE to toY, MotionEvent.ACTION_UP to toY)) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10f, y, 0))
        }
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun columnsThenPagesLoadMoreAppendsOnlyTheNewPageAndStopsAtTheLast() {
        setOnline(true)
        val (_, fragment) = openVideoTab()
        // Two requests come before the first page shows: received[0] asks for id 318633 with ps 20
        // and a non-empty a, and received[1] asks for page px 0 of column 318631 with ps 10.
        waitFor("first page") { fragment.rows() == 10 }
        assertEquals("318633" to "20", server.received[0]["id"] to server.received[0]["ps"])
        assertTrue(server.received[0]["a"]!!.isNotEmpty())
        assertEquals(listOf("318631", "0", "10"), listOf("id", "px", "ps").map { server.received[1][it] })
        val refresh = fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        val rv = fragment.requireView().findViewById<RecyclerView>(R.id.rcv_video)
        // The first pull brings a full page of 10 (10 to 20 rows), and the second brings a short
        // page of 3 (20 to 23). Scrolling to the last row first puts the list at its bottom, so
        // the drag counts as load more.
        for (expected in listOf(20, 23)) {
            rv.scrollToPosition(fragment.rows() - 1)
            ShadowLooper.idleMainLooper()
            pull(refresh, 300f, 50f)
            waitFor("$expected rows") { fragment.rows() == expected }
        }
        val titles = (rv.adapter as VideoAdapter).data.map { it.title }
        // Titles 1 to 23 in order, with no repeats, show that each pull appended only its own
        // page.
        assertEquals((1..23).map { "热门视频 $it" }, titles)
        // The third page was short: load-more is off, so a further pull asks nothing.
        val asked = server.received.size
        pull(refresh, 300f, 50f)
        // The sleep gives a stray request time to reach the server thread before the counts are
        // compared.
        Thread.sleep(100)
        ShadowLooper.idleMainLooper()
        assertEquals(asked, server.received.size)
        // Pull-to-refresh reloads page 0 in place of the list.
        rv.scrollToPosition(0)
        ShadowLooper.idleMainLooper()
        pull(refresh, 50f, 300f)
        waitFor("refreshed list") { fragment.rows() == 10 }
        // The list is back to 10 rows and the last request asks for px 0, so the refresh replaced
        // the list rather than appending to it.
        assertEquals("0", server.received.last()["px"])
    }

    @Test
    fun offlineShowsTheNoNetworkViewAndRetryReloads() {
        setOnline(false)
        val (_, fragment) = openVideoTab()
        val view = fragment.requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ll_no_network).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.rcv_video).visibility)
        // Nothing is requested while offline; the retry click below makes the first request.
        assertTrue(server.received.isEmpty())
        setOnline(true)
        view.findViewById<TextView>(R.id.tv_try_again).performClick()
        waitFor("list after retry") { fragment.rows() == 10 }
        assertEquals(View.GONE, view.findViewById<View>(R.id.ll_no_network).visibility)
    }

    @Test
    fun buttonsOpenTheirColumnsAndARowPlaysInTheMutablePlayer() {
        setOnline(true)
        val (main, fragment) = openVideoTab()
        waitFor("first page") { fragment.rows() == 10 }
        val view = fragment.requireView()
        // mapValues ignores the strings: it clicks each view in the map's insertion order and
        // takes the intent that click queued. That order is why the subids read at 175 line up
        // with this list. Both iv_hot and tv_recommend_video open column 318631.
        val opened = mapOf(R.id.iv_new to "318630", R.id.iv_hot to "318631", R.id.iv_cool to "318641", R.id.tv_recommend_video to "318631")
            .mapValues { (id, _) ->
                view.findViewById<View>(id).performClick()
                shadowOf(main).nextStartedActivity
            }
        assertEquals(VideoCategoryActivity::class.java.name, opened[R.id.iv_new]!!.component!!.className)
        assertEquals(listOf("318630", "318631", "318641", "318631"), opened.values.map { it.getStringExtra("subid") })
        view.findViewById<ImageView>(R.id.iv_classify).performClick()
        assertEquals(VideoPlayerActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // A category page lists its own column.
        val category = Robolectric.buildActivity(VideoCategoryActivity::class.java, opened[R.id.iv_new]).setup().get()
        val categoryRows = category.findViewById<RecyclerView>(R.id.rcv_category)
        waitFor("category page") { categoryRows.adapter!!.itemCount == 10 }
        assertEquals("最新", category.findViewById<TextView>(R.id.tv_category_title).text)
        assertEquals("最新视频 1", (categoryRows.adapter as VideoAdapter).data[0].title)

        // A row opens the player on that video, which plays it and mutes on demand.
        val adapter = view.findViewById<RecyclerView>(R.id.rcv_video).adapter as VideoAdapter
        // Position 1 is the second row, "热门视频 2".
        adapter.getOnItemClickListener()!!.onItemClick(adapter, view, 1)
        val intent = shadowOf(main).nextStartedActivity
        val url = adapter.data[1].url!!
        // Registers media info for the row's URL with Robolectric's media player shadow: 15000 ms
        // long, with no preparation delay, so the player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)), ShadowMediaPlayer.MediaInfo(15000, 0))
        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().get()
        val video = player.findViewById<VideoPlayer>(R.id.video_player)
        waitFor("playing") { video.state == 2 }
        assertEquals(url, video.url)
        assertEquals("热门视频 2", player.findViewById<TextView>(R.id.tv_video_name).text)
        player.findViewById<TextView>(R.id.tv_mute).performClick()
        assertEquals(0f, video.mediaInterface.leftVolume)
        // setVolume is called on the class itself, not on this player, so it is set back to 1 here
        // to keep the mute from reaching later tests.
        VideoPlayer.setVolume(1)
    }

    private fun addVideos(vararg durations: Int) {
        // Registers FakeMediaProvider under the "media" authority that MediaStore URIs use. Rows
        // get ids 1, 2, 3 and so on, in the order of the durations given.
        val provider = Robolectric.setupContentProvider(FakeMediaProvider::class.java, "media")
        durations.forEachIndexed { i, d -> provider.db.execSQL("insert into video(_id, duration) values (?, ?)", arrayOf(i + 1, d)) }
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
    }

    @Test
    fun localVideosOf15To30sAreListedAndTheChosenOneIsAppliedAndAnnounced() {
        // Durations are in ms. Only ids 2, 3 and 4 (15000, 22000 and 30000) are listed, so the
        // range 15–30 s includes both ends, while ids 1 (10000) and 5 (31000) fall outside.
        addVideos(10000, 15000, 22000, 30000, 31000)
        setOnline(true)
        allowAllFilesAccess()
        val (main, fragment) = openVideoTab()
        waitFor("first page") { fragment.rows() == 10 }
        // Counts full data-set changes on the tab's list; exactly one must follow the chosen
        // video.
        var redraws = 0
        fragment.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { redraws++ }
        })
        fragment.requireView().findViewById<View>(R.id.tv_local_video).performClick()
        val local = Robolectric.buildActivity(LocalVideoActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val grid = local.findViewById<RecyclerView>(R.id.rcv_local_video).adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>
        assertEquals(listOf(2L, 3L, 4L), grid.data.map { (it as common.app.lib.core.support.VideoItem).id })

        // Missing permissions lead to the guide first.
        grid.getOnItemClickListener()!!.onItemClick(grid, local.window.decorView, 1)
        val guide = shadowOf(local).nextStartedActivityForResult
        assertEquals(PermissionGuideActivity::class.java.name to 102, guide.intent.component!!.className to guide.requestCode)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        ShadowSettings.setCanDrawOverlays(true)
        // With the permissions granted, the same click shows a confirm dialog. Its positive button
        // stores "3" under CallPhoneVideo, returns RESULT_OK and finishes the picker.
        grid.getOnItemClickListener()!!.onItemClick(grid, local.window.decorView, 1)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("3", PrefsUtils.getString("CallPhoneVideo"))
        assertEquals(Activity.RESULT_OK, shadowOf(local).resultCode)
        assertTrue(local.isFinishing)
        assertEquals(1, redraws)
    }

    @Test
    fun noLocalVideoInRangeShowsTheEmptyView() {
        // 14999 and 30001 each miss the 15000–30000 range by 1 ms, so nothing is listed.
        addVideos(14999, 30001)
        val local = Robolectric.buildActivity(LocalVideoActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, local.findViewById<View>(R.id.ll_no_video).visibility)
        assertEquals(View.GONE, local.findViewById<View>(R.id.rcv_local_video).visibility)
    }
}

/** MediaStore's provider, holding a table of videos (id, duration) that queries run against. */
class FakeMediaProvider : ContentProvider() {
    /**
     * SQLiteDatabase.create(null) opens an in-memory database, so each provider instance starts
     * with an empty video table.
     */
    val db: SQLiteDatabase = SQLiteDatabase.create(null).apply { execSQL("create table video(_id integer primary key, duration integer)") }
    override fun onCreate() = true
    /**
     * The URI is ignored: every query runs against the one video table with the caller's
     * projection, selection and sort order. Writes change nothing, and their methods return null
     * or 0.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?) =
        db.query("video", projection, selection, selectionArgs, null, null, sortOrder)
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
