/*
 * Shows each wallpaper entry's title in a list row, colouring it with the accent colour when the
 * item is selected and grey otherwise. Rows are bound through the base adapter's convert callback.
 */
package com.sollario.fjhfjr.uidkke.waldlele

import android.graphics.Color
import androidx.core.content.ContextCompat
import app.core.model.WallpaperItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xd.camera.sweetbud.R

class WallpaperListAdapter : BaseQuickAdapter<WallpaperItem, BaseViewHolder>(R.layout.item_wallpaper_list) {
    override fun convert(holder: BaseViewHolder, item: WallpaperItem) {
        // The `!!` makes a non-null selected flag a precondition: a null value throws instead of
        // falling through to the grey branch.
        if (item.selected!!) {
            holder.setText(R.id.tv_item_wallpaper_list, item.title)
            holder.setTextColor(R.id.tv_item_wallpaper_list, ContextCompat.getColor(context, R.color.colorAccent))
        } else {
            holder.setText(R.id.tv_item_wallpaper_list, item.title)
            holder.setTextColor(R.id.tv_item_wallpaper_list, Color.parseColor("#999999"))
        }
    }
}
