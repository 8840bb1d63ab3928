package common.app.lib.core.support

import android.net.Uri

/**
 * One local video found in MediaStore: its id, length in ms and content uri.
 */
class VideoItem {
    var id: Long = 0
    var duration: Int = 0
    var uri: Uri? = null

    override fun toString(): String = "VideoItem(id=$id, duration=$duration, uri=$uri)"
}
