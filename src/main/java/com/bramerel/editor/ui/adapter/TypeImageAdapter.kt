/*
 * Maps type codes 1 to 15 onto fixed mipmap images in the shared item_type layout, setting only
 * the icon and never the tv_name caption.
 */
package com.bramerel.editor.ui.adapter

import com.data.bean.watermark.type.TypeItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xd.camera.sweetbud.R

class TypeImageAdapter : BaseQuickAdapter<TypeItem,BaseViewHolder>(R.layout.item_type){
    override fun convert(holder: BaseViewHolder, item: TypeItem) {
        // Codes outside 1..15 leave iv_icon untouched, so a recycled row keeps the previous item's
        // image; the caption is never written here, so it keeps the layout's text or whatever a
        // recycled row last showed.
        when(item.type){
            1->holder.setImageResource(R.id.iv_icon,R.mipmap.f_462)
            2->holder.setImageResource(R.id.iv_icon,R.mipmap.f_480)
            3->holder.setImageResource(R.id.iv_icon,R.mipmap.f_482)
            4->holder.setImageResource(R.id.iv_icon,R.mipmap.f_484)
            5->holder.setImageResource(R.id.iv_icon,R.mipmap.f_485)
            6->holder.setImageResource(R.id.iv_icon,R.mipmap.f_486)
            7->holder.setImageResource(R.id.iv_icon,R.mipmap.f_487)
            8->holder.setImageResource(R.id.iv_icon,R.mipmap.f_488)
            9->holder.setImageResource(R.id.iv_icon,R.mipmap.f_489)
            10->holder.setImageResource(R.id.iv_icon,R.mipmap.f_463)
            11->holder.setImageResource(R.id.iv_icon,R.mipmap.f_464)
            12->holder.setImageResource(R.id.iv_icon,R.mipmap.f_465)
            13->holder.setImageResource(R.id.iv_icon,R.mipmap.f_466)
            14->holder.setImageResource(R.id.iv_icon,R.mipmap.f_467)
            15->holder.setImageResource(R.id.iv_icon,R.mipmap.f_468)
        }
    }
}
