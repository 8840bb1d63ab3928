/*
 * Runs ImageEffectActivity and AgeActivity against ImageApiServer. For each effect type it checks
 * which endpoint was called, the saved output and which page opens next. run installs a server
 * with the given QPS allowance, then builds the page with the type and source path. The tests then
 * use waitFor to poll until savePath is set or the page finishes, since the request completes off
 * the main thread. Each server is stopped before the next install and in tearDown, which also
 * stops Koin.
 */
package effects

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import com.app.camera.ui.home.effect.AgeActivity
import com.app.main.ui.camera.ImageEffectActivity
import com.app.main.ui.camera.ImageEnhanceResultActivity
import com.app.main.ui.camera.SaveImageActivity
import com.xd.camera.sweetbud.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubs.server.ImageApiServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageEffectTest {
    /**
     * Nullable, so tearDown still works when a test failed before any server was installed.
     */
    private var server: ImageApiServer? = null

    @After
    fun tearDown() {
        server?.stop()
        stopKoin()
    }

    private fun run(type: Int, path: String, qps: Int = 10): ImageEffectActivity {
        server = ImageApiServer(qps).install()
        return Robolectric.buildActivity(ImageEffectActivity::class.java,
            Intent().putExtra("type", type).putExtra("imageUri", path)).setup().get()
    }

    @Test
    fun contrastEnhanceShowsTheStretchedPictureThenTheBeforeAfterPage() {
        val src = picture("in.png", left = Color.rgb(100, 100, 100), right = Color.rgb(150, 150, 150))
        val page = run(1, src)
        waitFor { page.savePath != null }
        assertEquals(listOf("contrast_enhance"), server!!.received)
        val out = BitmapFactory.decodeFile(page.savePath)
        // The source is grey 100 on the left and grey 150 on the right. The enhanced output must
        // push these apart, to below 60 and above 200, sampled 4 px in from each side edge.
        assertTrue(Color.red(out.getPixel(4, 4)) < 60 && Color.red(out.getPixel(out.width - 5, 4)) > 200)
        // The composition view stays hidden for type 1.
        assertEquals(View.GONE, page.findViewById<View>(R.id.iv_composition).visibility)
        page.findViewById<View>(R.id.ly_view_un_video).performClick()
        val next = shadowOf(page).nextStartedActivity
        assertEquals(ImageEnhanceResultActivity::class.java.name, next.component!!.className)
        // The before/after page gets the untouched source as firstImage and the output as
        // savePath.
        assertEquals(src, next.getStringExtra("firstImage"))
        assertEquals(page.savePath, next.getStringExtra("savePath"))
    }

    @Test
    fun eachTypeCallsItsEndpointAndOpensTheSavePage() {
        // Types 2 to 5 each map to one endpoint; type 1 is covered by the test above.
        val endpoints = mapOf(2 to "style_trans", 3 to "dehaze", 4 to "stretch_restore", 5 to "selfie_anime")
        for ((type, endpoint) in endpoints) {
            // Stops the previous pass's server before run installs a new one.
            server?.stop()
            val page = run(type, picture("in$type.png"))
            waitFor { page.savePath != null }
            assertEquals(listOf(endpoint), server!!.received)
            page.findViewById<View>(R.id.ly_view_un_video).performClick()
            // Unlike type 1, these types lead to SaveImageActivity.
            assertEquals(SaveImageActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun ageTransformFollowsTheChosenAge() {
        val src = picture("face.png", left = Color.rgb(200, 60, 40))
        // Runs the age page once with age 5 and once with age 70 on the same reddish source (200,
        // 60, 40 on the left), keeping the pixel at (4, 4) of each output.
        val pixels = listOf(5, 70).map { age ->
            server?.stop()
            server = ImageApiServer(10).install()
            val page = Robolectric.buildActivity(AgeActivity::class.java,
                Intent().putExtra("type", 4).putExtra("imageUri", src).putExtra("target_age", age)).setup().get()
            waitFor { page.savePath != null }
            assertEquals(listOf("age_trans"), server!!.received)
            BitmapFactory.decodeFile(page.savePath).getPixel(4, 4)
        }
        // the older the age, the greyer the colours
        assertTrue(Color.red(pixels[0]) - Color.blue(pixels[0]) > 100 && Color.red(pixels[1]) - Color.blue(pixels[1]) < 60)
    }

    @Test
    fun apiErrorsCloseThePage() {
        // error_code 18 (QPS limit): the page closes silently
        val limited = run(3, picture("q.png"), qps = 0)
        // Polls isFinishing because the error answer arrives asynchronously.
        waitFor { limited.isFinishing }
        assertNull(limited.savePath)
        // The page closes without showing any toast.
        assertNull(ShadowToast.getTextOfLatestToast())
        server?.stop()
        // any other error answer has no image: the page says so and closes
        val tiny = run(3, picture("tiny.png", w = 10, h = 10))
        // The 10x10 source is what draws the error answer here; the page shows its failure toast
        // before finishing.
        waitFor { tiny.isFinishing }
        assertEquals("图像识别失败，请重新选择图片", ShadowToast.getTextOfLatestToast())
    }
}
