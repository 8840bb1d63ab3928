package app.base.core.kit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.base.common.util.BitmapUtils
import java.io.File
import java.io.FileOutputStream

/** Picture files and bitmaps of the effect pages. */
object ImageUtils {
    fun fromUri(path: String?): File? = path?.let { File(it) }

    fun readBytes(path: String?): ByteArray = File(path!!).readBytes()

    fun bytesToBitmap(bytes: ByteArray): Bitmap =
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: throw IllegalArgumentException("not an image")

    /** Writes the bitmap as a JPEG into the public pictures folder (Pictures/<app name>) and returns its path. */
    fun saveBitmap(bitmap: Bitmap, context: Context): String? {
        val file = File(BitmapUtils.galleryDir(context), "effect_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return file.absolutePath
    }
}
