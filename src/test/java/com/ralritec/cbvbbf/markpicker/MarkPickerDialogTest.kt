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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MarkPickerDialogTest {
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
        assertEquals((1..15).toList(), adapter.data.map { it.type })

        list.findViewHolderForAdapterPosition(10)!!.itemView.performClick()
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(11, 2), picked)
        assertEquals(listOf(2), adapter.data.filter { it.isSelected }.map { it.type })
        assertTrue(list.findViewHolderForAdapterPosition(1)!!.itemView.isSelected)

        dialog.findViewById<View>(R.id.iv_off)!!.performClick()
        assertEquals(1, cleared)
        assertTrue(adapter.data.none { it.isSelected })
    }
}
