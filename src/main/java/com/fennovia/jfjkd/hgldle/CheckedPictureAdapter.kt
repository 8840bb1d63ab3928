/*
 * Binds picture paths to thumbnails loaded with Glide and forwards each delete tap, as an adapter
 * position, to the one listener the host sets. The host decides what to remove.
 */
package com.fennovia.jfjkd.hgldle

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xd.camera.sweetbud.R

/** The strip of chosen pictures; each has a delete button that reports its position. */
class CheckedPictureAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_checked_picture) {
    private var deleteListener: OnDeleteListener? = null

    interface OnDeleteListener {
        fun delete(position: Int)
    }

    fun setDeleteListener(listener: OnDeleteListener?) {
        deleteListener = listener
    }

    fun updateData(urls: ArrayList<String>) {
        // Copies the caller's list, so the caller's later edits do not change the adapter's data
        // without another call.
        setList(ArrayList(urls))
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.iv_checked_picture))
        holder.getView<ImageView>(R.id.iv_checked_delete).setOnClickListener {
            // The position is read at click time, not bind time, so it follows rows moved by
            // earlier removals; it is NO_POSITION (−1) while the row is leaving.
            deleteListener?.delete(holder.bindingAdapterPosition)
        }
    }
}
