/*
 * Shows a non-cancelable bottom sheet that lists 15 watermark types in a three-column grid with
 * single selection. Tapping an item clears every flag, marks that item and reports it to the
 * listener. The clear button reports onSelectionCleared and unmarks every item. The down button
 * dismisses the sheet.
 */
package com.ralritec.cbvbbf.markpicker

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.data.bean.watermark.type.TypeItem
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.widget.list.adapter.MarkPickerAdapter
import com.xd.camera.sweetbud.R

class MarkPickerDialog(context: Context) : BottomSheetDialog(context, R.style.MarkPickerDialogStyle) {

    private var listener: SelectionListener? = null
    private var adapter: MarkPickerAdapter? = null
    /**
     * Filled in init with ids 1 to 15, none selected, and handed to the adapter in onCreate.
     */
    private var items = ArrayList<TypeItem>()

    init {
        items.add(TypeItem(1, false, "经典时间地点"))
        items.add(TypeItem(2, false, "电子时钟"))
        items.add(TypeItem(3, false, "考勤打卡"))
        items.add(TypeItem(4, false, "会议记录"))
        items.add(TypeItem(5, false, "假日生活"))
        items.add(TypeItem(6, false, "时间水印"))
        items.add(TypeItem(7, false, "专属日历"))
        items.add(TypeItem(8, false, "爱心地点"))
        items.add(TypeItem(9, false, "新闻风"))
        items.add(TypeItem(10, false, "地点水印"))
        items.add(TypeItem(11, false, "经纬度水印"))
        items.add(TypeItem(12, false, "平安喜乐"))
        items.add(TypeItem(13, false, "杂志风"))
        items.add(TypeItem(14, false, "日记本"))
        items.add(TypeItem(15, false, "会议时钟"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Views are looked up from this layout, so it must be set before the findViewById calls
        // below.
        setContentView(R.layout.dialog_mark_picker)
        super.onCreate(savedInstanceState)
        // With back and outside taps disabled, the sheet closes only through iv_off_down or an
        // explicit dismiss.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<ImageView>(R.id.iv_off)!!.setOnClickListener{
            // The listener is told before the flags are reset and the grid is redrawn.
            listener?.onSelectionCleared()
            adapter?.data?.forEach {
                (it as TypeItem).isSelected = false
            }
            adapter?.notifyDataSetChanged()
        }
        findViewById<ImageView>(R.id.iv_off_down)!!.setOnClickListener {
            dismiss()
        }
        val layoutManager = GridLayoutManager(context, 3)
        findViewById<RecyclerView>(R.id.recycler_view)!!.layoutManager = layoutManager
        adapter = MarkPickerAdapter(context)
        findViewById<RecyclerView>(R.id.recycler_view)!!.adapter = adapter
        // Single selection: every flag is reset before the tapped position is marked, so at most
        // one item is selected.
        adapter!!.setOnItemClickListener { adapter, view, position ->
            adapter.data.forEach {
                (it as TypeItem).isSelected = false
            }
            val item = adapter.data[position] as TypeItem
            item.isSelected = true
            listener?.onItemSelected(item)
            adapter.notifyDataSetChanged()
        }
        adapter!!.setNewData(items)
    }

    /**
     * Redraws the grid with the items' current flags. Before onCreate the adapter is null, so this
     * does nothing.
     */
    fun refresh(){
        adapter?.notifyDataSetChanged()
    }

    fun setListener(listener: SelectionListener) {
        this.listener = listener
    }

    /**
     * Receives the chosen TypeItem, or a signal that the selection was cleared.
     */
    interface SelectionListener {
        fun onItemSelected(item: TypeItem)
        fun onSelectionCleared()
    }
}
