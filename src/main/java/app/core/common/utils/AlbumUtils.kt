package app.core.common.utils

import android.content.Context
import android.media.MediaScannerConnection
import java.io.File

/** Makes a saved picture show in the gallery by having the media scanner index it. */
object AlbumUtils {
    fun refreshAlbum(context: Context, file: File) {
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
    }
}
