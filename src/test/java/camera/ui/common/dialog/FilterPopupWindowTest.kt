/*
 * Robolectric tests of FilterPopupWindow. One shows the popup below an anchor six times and clicks
 * each option in turn. It expects positions 1 to 6 through callBack and the popup closed after
 * each click. The other checks that selectOption leaves only the last chosen option view checked.
 */
package camera.ui.common.dialog

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.xd.camera.sweetbud.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FilterPopupWindowTest {
    /**
     * Koin is stopped after each test, because the next test builds a fresh application that
     * starts it again.
     */
    @After
    fun tearDown() = stopKoin()

    private val options = listOf(R.id.filter_option_1, R.id.filter_option_2, R.id.filter_option_3,
        R.id.filter_option_4, R.id.filter_option_5, R.id.filter_option_6)

    @Test
    fun eachOptionReportsItsCollageLayoutAndCloses() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val anchor = View(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(anchor, 100, 100) })
        // Runs pending main-looper work so the anchor is attached before the popup is shown below
        // it.
        shadowOf(Looper.getMainLooper()).idle()
        val popup = FilterPopupWindow(activity)
        val picked = mutableListOf<Int>()
        popup.callBack = object : FilterPopupWindow.OnSelectListener {
            override fun onSelected(position: Int) { picked += position }
        }
        for (id in options) {
            popup.showBelow(anchor)
            assertTrue(popup.isShowing)
            popup.contentView.findViewById<View>(id).performClick()
            assertFalse(popup.isShowing)
        }
        assertEquals(listOf(1, 2, 3, 4, 5, 6), picked)
    }

    @Test
    fun selectOptionChecksOnlyThatLayout() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val popup = FilterPopupWindow(activity)
        // Calling 5 and then 3 shows that a second selection unchecks the first, so only
        // optionView3 ends checked.
        popup.selectOption(5)
        popup.selectOption(3)
        val checked = listOf(popup.optionView1, popup.optionView2, popup.optionView3,
            popup.optionView4, popup.optionView5, popup.optionView6).map { it!!.isChecked }
        assertEquals(listOf(false, false, true, false, false, false), checked)
    }
}
