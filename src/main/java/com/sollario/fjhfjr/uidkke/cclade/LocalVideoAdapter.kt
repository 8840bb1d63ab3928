package com.sollario.fjhfjr.uidkke.cclade

import android.widget.ImageView
import app.core.image.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xd.camera.sweetbud.R
import common.app.lib.core.support.VideoItem

/**
 * Grid cell of a local video: its first frame and its length in seconds.
 */
class LocalVideoAdapter : BaseQuickAdapter<VideoItem, BaseViewHolder>(R.layout.item_video) {
    override fun convert(holder: BaseViewHolder, item: VideoItem) {
        holder.setText(R.id.tv_video_title, "${item.duration / 1000}s")
        ImageLoader.getInstance().load(item.uri).prepare().into(holder.getView<ImageView>(R.id.iv_video_cover))
    }
}
