/*
 * Binds ImageItem rows for a multi-type list. Type 1 rows load the item's url into a photo view
 * with Glide and set a select or unselect flag icon; type 2 rows collapse to zero height. The flag
 * state is looked up by the row's adapter position in one of two position-to-Boolean maps, and
 * displayMode picks the map. Callers set displayMode and the map it reads before binding, and must
 * refresh rows after changing either, since the maps are read only during convert.
 */
package com.fennovia.jfjkd.hgldle

import android.widget.FrameLayout
import android.widget.ImageView
import com.valbeto.fhdjdje.model.ImageItem
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xd.camera.sweetbud.R

open class HomeTabAdapter : BaseMultiItemQuickAdapter<ImageItem, BaseViewHolder>() {
    /**
     * Maps adapter position to selected state for modes 1 to 6 and 8. It must be assigned before a
     * photo row binds in those modes, or lateinit access throws. A missing key or false shows the
     * unselected icon.
     */
    lateinit var selectedFlagsA: Map<Int,Boolean>
    /**
     * Same shape as selectedFlagsA, but read only when displayMode is 7, so it need be assigned
     * only before such a bind.
     */
    lateinit var selectedFlagsB: Map<Int,Boolean>
    /**
     * With the default 0, or any value outside 1 to 8, no branch below runs and flag gets no image
     * from this bind.
     */
    var displayMode = 0
    init {
        // BaseMultiItemQuickAdapter picks the layout from each item's type, so these numbers must
        // match the cases in convert.
        addItemType(1, R.layout.item_home_tab_photo)
        addItemType(2, R.layout.item_home_tab_empty)
    }
    override fun convert(helper: BaseViewHolder, item: ImageItem) {
        when (helper.itemViewType) {
            1 -> {
                // Placeholder and error share one image, so a pending load and a failed load look
                // the same.
                Glide.with(context)
                    .load(item.url)
                    .apply(RequestOptions().centerCrop().placeholder(R.mipmap.glide_error_img).error(R.mipmap.glide_error_img))
                    .into(helper.getView<ImageView>(R.id.photo))
                val flag = helper.getView<ImageView>(R.id.flag)
                // Mode 7 keeps its selection in selectedFlagsB, every other mode in selectedFlagsA
                when (displayMode) {
                    1 -> {
                        // An empty map means nothing is selected, so the unselected icon is loaded
                        // without entering the loop.
                        if (selectedFlagsA.isEmpty()) {
                            Glide.with(context)
                                .load(context.resources.getDrawable(R.mipmap.vector_drawable_unselect))
                                .into(flag)
                        } else {
                            // Each pass tests this row's adapterPosition rather than the entry, so
                            // every pass loads the same icon. With {0:true, 3:false}, row 0 gets
                            // select, and rows 3 and 5 get unselect.
                            for ((key, value) in selectedFlagsA) {
                                if (selectedFlagsA.containsKey(helper.adapterPosition) && selectedFlagsA[helper.adapterPosition] as Boolean) {
                                    Glide.with(context)
                                        .load(context.resources.getDrawable(R.mipmap.vector_drawable_select))
                                        .into(flag)
                                } else {
                                    Glide.with(context)
                                        .load(context.resources.getDrawable(R.mipmap.vector_drawable_unselect))
                                        .into(flag)
                                }
                            }
                        }
                    }
                    7 -> {
                        if (selectedFlagsB.isEmpty()) {
                            Glide.with(context)
                                .load(context.resources.getDrawable(R.mipmap.vector_drawable_unselect))
                                .into(flag)
                        } else {
                            for ((key, value) in selectedFlagsB) {
                                if (selectedFlagsB.containsKey(helper.adapterPosition) && selectedFlagsB[helper.adapterPosition] as Boolean) {
                                    Glide.with(context)
                                        .load(context.resources.getDrawable(R.mipmap.vector_drawable_select))
                                        .into(flag)
                                } else {
                                    Glide.with(context)
                                        .load(context.resources.getDrawable(R.mipmap.vector_drawable_unselect))
                                        .into(flag)
                                }
                            }
                        }
                    }
                    2, 3, 4, 5, 6, 8->{
                        if (selectedFlagsA.isEmpty()) {
                            Glide.with(context)
                                .load(context.resources.getDrawable(R.mipmap.vector_drawable_unselect))
                                .into(flag)
                        } else {
                            for ((key, value) in selectedFlagsA) {
                                if (selectedFlagsA.containsKey(helper.adapterPosition) && selectedFlagsA[helper.adapterPosition] as Boolean) {
                                    Glide.with(context)
                                        .load(context.resources.getDrawable(R.mipmap.vector_drawable_select))
                                        .into(flag)
                                } else {
                                    Glide.with(context)
                                        .load(context.resources.getDrawable(R.mipmap.vector_drawable_unselect))
                                        .into(flag)
                                }
                            }
                        }
                    }
                }
            }
            2 -> {
                val params = helper.getView<FrameLayout>(R.id.root).layoutParams
                // Zero height hides the empty cell's space while its item keeps its position in
                // the data.
                params.height = 0
                helper.getView<FrameLayout>(R.id.root).layoutParams = params
            }
        }
    }


}
