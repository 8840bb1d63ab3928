/*
 * Checks two effect screens. FunctionalDisplayActivity, opened with type 4, shows its title,
 * passes the same type to ImagePickerActivity and finishes. EffectDetailActivity, opened with type
 * 14 and a result picture, shows its title, and its next button starts FunctionalDisplayActivity
 * with type 2. Koin is stopped after each test because each test builds a new application that
 * starts it.
 */
package effects

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import com.app.camera.ui.home.effect.EffectDetailActivity
import com.app.camera.ui.home.effect.FunctionalDisplayActivity
import com.sollario.fjhfjr.uidkke.hhomsee.camdmme.ImagePickerActivity
import com.xd.camera.sweetbud.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EffectPagesTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun introPageShowsItsEffectAndUseNowOpensThePickerWithTheSameType() {
        // Installs an empty gallery and grants storage access before the intro page is built.
        FakeMedia.install()
        val page = Robolectric.buildActivity(FunctionalDisplayActivity::class.java,
            Intent().putExtra("type", 4)).setup().get()
        assertEquals("人像年龄变换", page.findViewById<TextView>(R.id.functional_display_title).text)
        page.findViewById<TextView>(R.id.tv_functional_display_immediate_use).performClick()
        val next = shadowOf(page).nextStartedActivity
        assertEquals(ImagePickerActivity::class.java.name, next.component!!.className)
        assertEquals(4, next.getIntExtra("type", 0))
        // Using the effect also closes the intro page.
        assertTrue(page.isFinishing)
    }

    @Test
    fun effectDetailShowsTheResultAndNextOpensTheFollowingEffect() {
        val page = Robolectric.buildActivity(EffectDetailActivity::class.java,
            Intent().putExtra("type", 14).putExtra("imageUri", picture("done.png"))).setup().get()
        assertEquals("老照片修复", page.findViewById<TextView>(R.id.tv_title).text)
        page.findViewById<LinearLayout>(R.id.ll_next_bg).performClick()
        val next = shadowOf(page).nextStartedActivity
        assertEquals(FunctionalDisplayActivity::class.java.name, next.component!!.className)
        // For type 14, the following effect is type 2.
        assertEquals(2, next.getIntExtra("type", 0))
    }
}
