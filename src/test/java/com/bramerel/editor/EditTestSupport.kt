package com.bramerel.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.xd.camera.sweetbud.R
import java.io.File

/** A plain picture file for the editors: blue, [w] x [h]. */
fun makePicture(context: Context, w: Int = 400, h: Int = 300): String {
    val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(Color.rgb(30, 90, 200))
    val file = File(context.cacheDir, "picture_${w}x$h.png")
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file.absolutePath
}

/** The pictures the editors saved into the gallery folder. */
fun galleryFiles(context: Context): List<File> =
    File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name))
        .listFiles()?.sortedBy { it.name } ?: emptyList()

fun View.findText(text: String): TextView? {
    if (this is TextView && this.text.toString() == text) return this
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).findText(text)?.let { return it }
    return null
}

/** Colour distance of two ARGB pixels (sum over r, g, b). */
fun colourDistance(a: Int, b: Int) =
    Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b))
