/*
 * Finds the launcher activity through the package manager and builds it. It reads and draws the
 * dialog that activity showed, or its window if there was none. It then taps the first clickable
 * text that reads as acceptance and builds whatever activity that started. start keeps the servers
 * up only while run executes and stops them in finally, so a failed step still releases them.
 * texts walks the view tree depth first and keeps only TextViews, which also covers Buttons
 * because they extend TextView.
 */
package start

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.AppBackendServer
import stubs.server.ImageApiServer
import stubs.server.VideoApiServer
import java.io.File

/**
 * The start example (README): starts the stand-in servers (stubs/stubs/server) that the tabs call, then the launcher
 * activity that the manifest names, saves a PNG of what it shows under target/screens/ and prints the visible texts;
 * then accepts the agreement and does the same for the next screen; stops the servers at the end.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val servers = listOf(AppBackendServer().install(), ImageApiServer().install(), VideoApiServer().install())
        try {
            run()
        } finally {
            servers.forEach { it.stop() }
        }
    }

    private fun run() {
        val context = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // first() fails if the package declares no launcher activity.
        val info = context.packageManager.queryIntentActivities(launcher, 0).first().activityInfo
        val launch = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, launcher).setup().get()
        ShadowLooper.idleMainLooper()
        // A dialog shown at launch draws in its own window, so its decor view is the root to read
        // and draw.
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        val root = dialog?.window?.decorView ?: launch.window.decorView
        show("1-launch", launch, root)
        // isAccept matches a text containing 同意 but not 不, or "Agree" in any case, so a decline
        // button is skipped.
        val accept = texts(root).firstOrNull { it.isClickable && isAccept(it.text.toString()) }
            ?: error("no accept button on the launch screen")
        accept.performClick()
        ShadowLooper.idleMainLooper()
        // Accepting must start an activity; its Intent is reused to build that activity.
        val next = shadowOf(launch).nextStartedActivity ?: error("accepting started nothing")
        val main = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        ShadowLooper.idleMainLooper()
        show("2-main", main, main.window.decorView)
    }

    private fun isAccept(text: String) = (text.contains("同意") && !text.contains("不")) || text.equals("Agree", true)

    private fun show(name: String, activity: Activity, root: View) {
        println("== ${activity.javaClass.name}")
        texts(root).filter { it.isShown && it.text.isNotBlank() }.forEach { println("  " + it.text) }
        // A view that was never laid out has zero size, so the 1080x1920 default is used.
        val width = root.width.takeIf { it > 0 } ?: 1080
        val height = root.height.takeIf { it > 0 } ?: 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The activity window is drawn first, and the dialog root is drawn over it when the two
        // differ, so the dialog appears on top of the screen behind it.
        Canvas(bitmap).apply { drawColor(Color.WHITE); activity.window.decorView.draw(this); if (root !== activity.window.decorView) root.draw(this) }
        // mkdirs creates target/screens on the first run.
        val file = File("target/screens/$name.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screen saved to ${file.absolutePath}")
    }

    private fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
