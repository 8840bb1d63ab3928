package com.fennovia.jfjkd.hgldle

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valbeto.fhdjdje.model.ImageItem
import com.xd.camera.sweetbud.R

/** Gallery grid of the puzzle picker: a picture per tile, its check mark (iv_select, a child click) shows isChecked. */
class PictureAdapter(pictures: MutableList<ImageItem>, val pictureType: Int) :
    BaseMultiItemQuickAdapter<ImageItem, BaseViewHolder>(pictures) {
    init {
        addItemType(1, R.layout.item_choose_picture)
        addItemType(2, R.layout.item_choose_picture)
        addChildClickViewIds(R.id.iv_select)
    }

    override fun convert(holder: BaseViewHolder, item: ImageItem) {
        Glide.with(context).load(item.url).into(holder.getView<ImageView>(R.id.iv_picture_item))
        holder.setImageResource(R.id.iv_select, if (item.isChecked) R.mipmap.vector_drawable_select else R.mipmap.vector_drawable_unselect)
    }
}
