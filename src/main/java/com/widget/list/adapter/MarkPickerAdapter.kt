package com.widget.list.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.data.bean.watermark.type.TypeItem
import com.xd.camera.sweetbud.R

/** Grid cell of the mark picker: the type's name, highlighted while it is the picked one. */
class MarkPickerAdapter(context: Context) : BaseQuickAdapter<TypeItem, BaseViewHolder>(R.layout.item_mark_picker) {
    override fun convert(holder: BaseViewHolder, item: TypeItem) {
        holder.setText(R.id.tv_name, item.name)
        holder.itemView.isSelected = item.isSelected
    }
}
