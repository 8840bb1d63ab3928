/*
 * Binds each video from the video API to the shared item_video cell: the title goes in
 * tv_video_title and the cover is loaded through ImageLoader. LocalVideoAdapter fills the same
 * text view with a length in seconds instead.
 */
package com.sollario.fjhfjr.uidkke.cclade

import android.widget.ImageView
import app.core.image.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sollario.fjhfjr.uidkke.cclade.bbdne.VideoListResponse
import com.xd.camera.sweetbud.R

/**
 * Grid cell of a video of the video API: its cover and title.
 */
class VideoAdapter : BaseQuickAdapter<VideoListResponse.DataDTO, BaseViewHolder>(R.layout.item_video) {
    override fun convert(holder: BaseViewHolder, item: VideoListResponse.DataDTO) {
        holder.setText(R.id.tv_video_title, item.title)
        ImageLoader.getInstance().load(item.cover).prepare().into(holder.getView<ImageView>(R.id.iv_video_cover))
    }
}
