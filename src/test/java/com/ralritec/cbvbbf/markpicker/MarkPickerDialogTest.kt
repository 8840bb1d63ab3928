/*
 * Shows MarkPickerDialog over a bare FragmentActivity and records what its SelectionListener
 * receives. Tapping a type reports it and leaves it as the only selected entry, both in the data
 * and on the item view. iv_off reports one clear and deselects every entry.
 */
package com.ralritec.cbvbbf.markpicker

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.data.bean.watermark.type.TypeItem
import com.widget.list.adapter.MarkPickerAdapter
import com.xd.camera.sweetbud.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MarkPickerDialogTest {
    @After
    fun tearDown() = stopKoin()

    @Test
    fun pickingATypeSelectsOnlyItAndClearingDropsIt() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = MarkPickerDialog(activity)
        val picked = mutableListOf<Int>()
        var cleared = 0
        dialog.setListener(object : MarkPickerDialog.SelectionListener {
            override fun onItemSelected(item: TypeItem) { picked += item.type }
            override fun onSelectionCleared() { cleared++ }
        })
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        val list = dialog.findViewById<RecyclerView>(R.id.recycler_view)!!
        val adapter = list.adapter as MarkPickerAdapter
        // Measures the list 1080 wide and at most 2000 tall, then lays it out so view holders
        // exist. It runs again after each click so the holders reflect the changed selection.
        val layOut = {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 1080, list.measuredHeight)
        }
        layOut()
        // Types 1 to 15 in order, so position p holds type p + 1: position 10 is type 11 and
        // position 1 is type 2.
        assertEquals((1..15).toList(), adapter.data.map { it.type })

        list.findViewHolderForAdapterPosition(10)!!.itemView.performClick()
        layOut()
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        layOut()
        // Both taps reach the listener in order, but only the later one stays selected.
        assertEquals(listOf(11, 2), picked)
        assertEquals(listOf(2), adapter.data.filter { it.isSelected }.map { it.type })
        assertTrue(list.findViewHolderForAdapterPosition(1)!!.itemView.isSelected)

        dialog.findViewById<View>(R.id.iv_off)!!.performClick()
        assertEquals(1, cleared)
        assertTrue(adapter.data.none { it.isSelected })
    }
}
