/*
 * Shows a list of drawable resource ids, one per row, as images in iv_sticker_icon.
 */
package com.bramerel.editor.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xd.camera.sweetbud.R

class IconResAdapter : BaseQuickAdapter<Any,BaseViewHolder>(R.layout.item_icon_ssss) {

    override fun convert(holder: BaseViewHolder, item: Any) {
        // Items are untyped, so each must be a Number holding a resource id; any other type throws
        // ClassCastException.
        bindIcon(holder, (item as Number).toInt())
    }

    fun bindIcon(holder: BaseViewHolder, resource: Int) {
        holder.setImageResource(R.id.iv_sticker_icon, resource)
    }
}
