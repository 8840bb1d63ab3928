package effects

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import org.junit.After
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The device gallery for the tests: MediaStore images as rows of their file path ("_data"). */
class FakeMedia : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
        MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { rows.forEach { addRow(arrayOf(it)) } }
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        check(!refuse) { "gallery full" }
        rows += values!!.getAsString(MediaStore.Images.Media.DATA)
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0

    companion object {
        val rows = mutableListOf<String>()
        /** Set by a test: inserts fail, as on a full or unavailable gallery. */
        var refuse = false

        /** Registers the gallery holding [paths] and grants storage access. */
        fun install(vararg paths: String) {
            rows.clear()
            rows += paths
            refuse = false
            Robolectric.setupContentProvider(FakeMedia::class.java, "media")
            val app = RuntimeEnvironment.getApplication()
            org.robolectric.shadows.ShadowEnvironment.addExternalDir("external")
            shadowOf(app).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            shadowOf(app.getSystemService(android.app.AppOpsManager::class.java))
                .setMode(92 /* OP_MANAGE_EXTERNAL_STORAGE */, app.applicationInfo.uid, app.packageName, android.app.AppOpsManager.MODE_ALLOWED)
        }
    }
}

/** A picture file: left half [left], right half [right]. */
fun picture(name: String, w: Int = 64, h: Int = 48, left: Int = Color.rgb(80, 100, 120), right: Int = Color.rgb(120, 140, 160)): String {
    val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    Canvas(bmp).apply { drawColor(right); clipRect(0, 0, w / 2, h); drawColor(left) }
    val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
    file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file.absolutePath
}

/** Runs the main looper until [done] holds (work on other threads posts back to it). */
fun waitFor(timeoutMs: Long = 15000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** ViewClickHelper lets one click per view through every 2 s; tests move that clock on with [nextClick]. */
val clickClock = rx.schedulers.TestScheduler()

fun useClickClock() = rx.plugins.RxJavaHooks.setOnComputationScheduler { clickClock }

/** Base of the test classes that click one view more than once: clicks run on the test clock; Koin stops after each test. */
abstract class ClickClockTest {
    init {
        useClickClock()
    }

    @After
    fun tearDown() {
        rx.plugins.RxJavaHooks.reset()
        stopKoin()
    }
}

fun nextClick() = clickClock.advanceTimeBy(3, java.util.concurrent.TimeUnit.SECONDS)
