/*
 * Drives ChoosePictureActivity under Robolectric against the FakeMedia gallery. tick lays out the
 * grid at 1080x1920 and taps one tile's select icon. start moves the click clock on, taps the
 * start button and runs the main looper for 1.3 s so the wait before acting passes. The first test
 * checks the two-picture minimum, the list handed to PuzzleActivity and the saved puzzle. The
 * second checks that a rescan keeps the choice and that destroying the page during the wait starts
 * nothing. FakeMedia.install runs before each page is built, because the grid lists its rows.
 */
package effects

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.main.ui.camera.ChoosePictureActivity
import com.app.main.ui.camera.PuzzleActivity
import com.xd.camera.sweetbud.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChoosePictureTest : ClickClockTest() {
    /**
     * Measuring and laying out the RecyclerView at a fixed size lets it bind view holders, so
     * findViewHolderForAdapterPosition can return one; the !! fails the test if position has no
     * bound holder.
     */
    private fun tick(page: ChoosePictureActivity, position: Int) {
        val rv = page.findViewById<RecyclerView>(R.id.choose_picture_recycler_list)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.iv_select).performClick()
    }

    private fun start(page: ChoosePictureActivity) {
        // nextClick moves the click clock on by 3 s, so the click filter lets a second tap on the
        // same button through.
        nextClick()
        page.findViewById<View>(R.id.choose_picture_start_puzzle).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300))
    }

    @Test
    fun twoToSixPicturesMakeASavedPuzzle() {
        val a = picture("p1.png")
        val b = picture("p2.png")
        FakeMedia.install(a, b)
        val page = Robolectric.buildActivity(ChoosePictureActivity::class.java).setup().get()
        tick(page, 0)
        start(page)
        // With one picture ticked, the start tap only shows the minimum-count toast and starts
        // nothing.
        assertEquals("请选择至少2张图片", ShadowToast.getTextOfLatestToast())
        tick(page, 1)
        assertEquals("2", page.findViewById<TextView>(R.id.choose_picture_selected_quantity).text)
        start(page)
        val puzzleIntent = shadowOf(page).nextStartedActivityForResult.intent
        // The expected order is b before a, even though a was ticked first.
        assertEquals(listOf(b, a), puzzleIntent.getStringArrayListExtra("imageUriList"))

        val puzzle = Robolectric.buildActivity(PuzzleActivity::class.java, puzzleIntent).setup().get()
        // For these two 64x48 inputs, the built puzzle bitmap is expected to be 1080 wide and 540
        // high.
        assertEquals(1080 to 540, puzzle.puzzle!!.width to puzzle.puzzle!!.height)
        puzzle.findViewById<View>(R.id.tv_puzzle_save).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(puzzle).resultCode)
        // There are three rows: the two installed pictures plus the row that FakeMedia.insert
        // added for the saved puzzle.
        assertEquals(3, FakeMedia.rows.size)
        // Handing the OK result back to the chooser finishes it.
        shadowOf(page).receiveResult(puzzleIntent, Activity.RESULT_OK, null)
        assertTrue(page.isFinishing)
    }

    @Test
    fun aRescanKeepsTheChoiceAndClosingDuringTheWaitOpensNothing() {
        val a = picture("r1.png")
        val b = picture("r2.png")
        FakeMedia.install(a, b)
        val controller = Robolectric.buildActivity(ChoosePictureActivity::class.java).setup()
        val page = controller.get()
        tick(page, 0)
        tick(page, 1)
        // back on the screen: the grid is scanned again and both pictures stay chosen
        controller.pause().stop().restart().start().resume()
        // Tile 0 holds b. Unticking it leaves only a, and ticking it again appends b after a, so
        // selectedUrls keeps tick order.
        tick(page, 0)
        assertEquals(listOf(a), page.selectedUrls)
        tick(page, 0)
        assertEquals(listOf(a, b), page.selectedUrls)
        // closed while the progress dialog is up: no puzzle screen opens
        nextClick()
        page.findViewById<View>(R.id.choose_picture_start_puzzle).performClick()
        // The page is destroyed before the looper is idled, so the delayed step runs only after
        // destroy.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300))
        assertNull(shadowOf(page).nextStartedActivityForResult)
    }
}
