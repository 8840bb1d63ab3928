/*
 * Renders type entries in the item_type layout as an icon plus a fixed Chinese caption, handling
 * only type codes 4, 6 and 7.
 */
package com.bramerel.editor.ui.adapter

import com.data.bean.watermark.type.TypeItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xd.camera.sweetbud.R

class TypeIconAdapter : BaseQuickAdapter<TypeItem,BaseViewHolder>(R.layout.item_type){
    override fun convert(holder: BaseViewHolder, item: TypeItem) {
        // Any other type sets neither icon nor text, so the row shows the layout's defaults or, in
        // a recycled holder, the previous item's content.
        when (item.type) {
            4 ->{
                holder.setImageResource(R.id.iv_icon,R.mipmap.f_479)
                holder.setText(R.id.tv_name,"会议记录")
            }
            7 ->{
                holder.setImageResource(R.id.iv_icon,R.mipmap.f_481)
                holder.setText(R.id.tv_name,"专属日历")
            }
            6 ->{
                holder.setImageResource(R.id.iv_icon,R.mipmap.f_483)
                holder.setText(R.id.tv_name,"时间水印")
            }
        }
    }
}
