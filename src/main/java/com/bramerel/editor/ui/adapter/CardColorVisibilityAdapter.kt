/*
 * Does the same binding as the color swatch adapter but inflates card_cloour_visibility: the
 * item's color tints the card and visible toggles rb_card.
 */
package com.bramerel.editor.ui.adapter

import android.graphics.Color
import androidx.cardview.widget.CardView
import app.data.local.model.bean.CardItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xd.camera.sweetbud.R

class CardColorVisibilityAdapter : BaseQuickAdapter<CardItem,BaseViewHolder>(R.layout.card_cloour_visibility){
    override fun convert(holder: BaseViewHolder, item: CardItem) {
        holder.getView<CardView>(R.id.cardView).setCardBackgroundColor(Color.parseColor(item.color))
        // visible must be non-null here, because the !! throws a NullPointerException when it is
        // null.
        holder.setVisible(R.id.rb_card, item.visible!!)

    }
}
