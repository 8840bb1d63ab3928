/*
 * Checks the two pages that show an effect's result and save it: ImageEnhanceResultActivity, with
 * a before tab and an after tab, and SaveImageActivity. Results are written with
 * ImageUtils.saveBitmap. Each save is checked in three places: the files galleryFiles lists, the
 * rows inserted into FakeMedia and the first entry of the templates list in SpHelper. click moves
 * the click clock on so repeated taps on one button pass, then runs the main looper for 2.1 s so
 * the delayed save work and its toast complete.
 */
package effects

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.base.core.kit.ImageUtils
import app.ui.age.CancelDialog
import com.bramerel.editor.galleryFiles
import com.app.main.ui.camera.ImageEnhanceResultActivity
import com.app.main.ui.camera.SaveImageActivity
import com.xd.camera.sweetbud.R
import lib.common.core.util.SpHelper
import org.junit.Assert.assertEquals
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ResultPagesTest : ClickClockTest() {
    /**
     * A successful save puts the saved path at index 0 of this list.
     */
    private fun templates() = SpHelper.getInstance().getDataList("templates")

    /** An effect's result as the effect pages write it (ImageUtils.saveBitmap) before opening these pages. */
    private fun effectResult(name: String) =
        ImageUtils.saveBitmap(BitmapFactory.decodeFile(picture(name)), RuntimeEnvironment.getApplication())!!

    private fun click(page: android.app.Activity, id: Int) {
        nextClick()
        page.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
    }

    @Test
    fun beforeAfterSavesTheShownTab() {
        // The gallery starts empty, so after the save rows holds only the saved file.
        FakeMedia.install()
        val before = picture("before.png")
        val after = effectResult("after.png")
        val page = Robolectric.buildActivity(ImageEnhanceResultActivity::class.java,
            Intent().putExtra("savePath", after).putExtra("firstImage", before)).setup().get()
        click(page, R.id.tv_save)
        assertEquals(listOf(after), galleryFiles(page).map { it.path })
        assertEquals(listOf(after), FakeMedia.rows)
        // The saved path becomes the newest template.
        assertEquals(after, templates()[0])
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tv_complte_image_enhance_activity).visibility)
        // the save bar is gone: the tabs drop to the bottom, the picture keeps the space between
        assertEquals(page.findViewById<View>(R.id.rl).height, page.findViewById<View>(R.id.ll_tabs).bottom)
        // The picture keeps a non-zero height once the save bar is gone.
        assertTrue(page.findViewById<View>(R.id.iv_image_enhance_activity).height > 0)
        // Switching to the other tab and saving again saves the before picture, which then heads
        // the templates.
        click(page, R.id.fl_now)
        click(page, R.id.tv_save)
        assertEquals(before, templates()[0])
    }

    @Test
    fun savePageSavesToTheGalleryAndAsksBeforeLeaving() {
        FakeMedia.install()
        val result = effectResult("result.png")
        val page = Robolectric.buildActivity(SaveImageActivity::class.java, Intent().putExtra("savePath", result)).setup().get()
        click(page, R.id.tv_complte)
        assertEquals(listOf(result), galleryFiles(page).map { it.path })
        assertEquals(listOf(result), FakeMedia.rows)
        assertEquals(result, templates()[0])
        // Once the save has gone through, the button shows its finished label.
        assertEquals("完成", page.findViewById<TextView>(R.id.tv_complte).text)
        // Closing asks through a CancelDialog, and quitting in it finishes the page.
        page.findViewById<View>(R.id.iv_close).performClick()
        val dialog = ShadowDialog.getLatestDialog() as CancelDialog
        dialog.findViewById<TextView>(R.id.bt_quit).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun aFailedSaveIsNotShownAsSavedAndCanBeRetried() {
        FakeMedia.install()
        // From here every insert throws, as on a full gallery.
        FakeMedia.refuse = true
        val result = effectResult("refused.png")
        val page = Robolectric.buildActivity(SaveImageActivity::class.java, Intent().putExtra("savePath", result)).setup().get()
        click(page, R.id.tv_complte)
        assertEquals("保存失败了", ShadowToast.getTextOfLatestToast())
        // The button keeps its save label and no template is added, so the user can tap again.
        assertEquals("保存", page.findViewById<TextView>(R.id.tv_complte).text)
        assertTrue(templates().isEmpty())
        FakeMedia.refuse = false
        // After inserts are allowed again, the retry adds the row and changes the label.
        click(page, R.id.tv_complte)
        assertEquals(listOf(result), FakeMedia.rows)
        assertEquals("完成", page.findViewById<TextView>(R.id.tv_complte).text)
    }
}
