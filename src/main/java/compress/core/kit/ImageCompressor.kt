package compress.core.kit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream

/**
 * Shrinks a picture for upload: longest side at most [MAX_SIDE] px, JPEG, lowering the quality on each retry
 * until the file is under [MAX_BYTES]. onSuccess(listener) registers the callback and starts the work on a
 * background thread; the callback runs on the main thread.
 */
class ImageCompressor private constructor(private val context: Context, private val source: File?) {
    private var retry = 1

    fun setRetry(times: Int): ImageCompressor {
        retry = maxOf(1, times)
        return this
    }

    fun onSuccess(listener: OnCompressListener): ImageCompressor {
        val main = Handler(Looper.getMainLooper())
        listener.onStart()
        Thread {
            try {
                val file = compress()
                main.post { listener.onSuccess(file) }
            } catch (e: Throwable) {
                main.post { listener.onError(e) }
            }
        }.start()
        return this
    }

    private fun compress(): File {
        val src = source ?: throw IllegalArgumentException("no picture")
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(src.absolutePath, bounds)
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        val bitmap = BitmapFactory.decodeFile(src.absolutePath, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IllegalArgumentException("not an image: $src")
        val out = File(context.cacheDir, "compress_${System.currentTimeMillis()}.jpg")
        var quality = 90
        for (i in 0 until retry) {
            FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
            if (out.length() <= MAX_BYTES) break
            quality -= 20
        }
        return out
    }

    companion object {
        const val MAX_SIDE = 2048
        const val MAX_BYTES = 3L * 1024 * 1024

        fun load(context: Context, file: File?) = ImageCompressor(context, file)
    }
}
