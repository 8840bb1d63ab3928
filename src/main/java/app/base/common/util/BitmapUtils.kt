package app.base.common.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import com.xd.camera.sweetbud.R
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicInteger

/** Saves edited pictures into the gallery: a JPEG under Pictures/<app name>, entered in MediaStore. */
object BitmapUtils {
    private val counter = AtomicInteger()

    /** The public pictures folder of the app's gallery pictures, Pictures/<app name> (made if missing). */
    fun galleryDir(context: Context): File =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name)).apply { mkdirs() }

    /** Returns the saved file's absolute path ("" when there is no bitmap). */
    fun saveBitmap(bitmap: Bitmap?, context: Context): String {
        if (bitmap == null) return ""
        val dir = galleryDir(context)
        val file = File(dir, "IMG_${System.currentTimeMillis()}_${counter.incrementAndGet()}.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        values.put(MediaStore.Images.Media.DATA, file.absolutePath)
        try {
            context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return file.absolutePath
    }
}
