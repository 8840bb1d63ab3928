// Stand-in for CameraX androidx.camera.core.ImageCapture: takePicture writes a real JPEG of the target size (a plain
// generated picture: the lens's colour, brighter with flash, a marker bar on the left, mirrored when the metadata
// asks) to the requested output file and calls back on the given executor.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.util.Size
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executor

class ImageCapture private constructor(
    res: Size?, ratio: Int, rotation: Int, var flashMode: Int
) : UseCase(res, ratio, rotation) {

    companion object {
        const val CAPTURE_MODE_MAXIMIZE_QUALITY = 0
        const val FLASH_MODE_ON = 1
        const val FLASH_MODE_OFF = 2
        const val ERROR_FILE_IO = 1
        const val ERROR_INVALID_CAMERA = 4
    }

    class Metadata {
        var isReversedHorizontal = false
    }

    class OutputFileOptions private constructor(val file: File, val metadata: Metadata) {
        class Builder(private val file: File) {
            private var metadata = Metadata()
            fun setMetadata(metadata: Metadata) = apply { this.metadata = metadata }
            fun build() = OutputFileOptions(file, metadata)
        }
    }

    class OutputFileResults(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        val camera = boundCamera
        if (camera == null) {
            executor.execute { callback.onError(ImageCaptureException(ERROR_INVALID_CAMERA, "Not bound to a valid Camera", null)) }
            return
        }
        // The picture is generated, not captured, and the file is written on the calling thread
        // before the callback is posted; in CameraX, takePicture captures from the camera and
        // saves the picture in the background.
        val size = outputSize()
        val bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val flash = flashMode == FLASH_MODE_ON
        canvas.drawColor(when {
            camera.lensFacing == CameraSelector.LENS_FACING_FRONT -> if (flash) Color.rgb(200, 150, 220) else Color.rgb(110, 60, 140)
            else -> if (flash) Color.rgb(150, 210, 200) else Color.rgb(40, 110, 100)
        })
        if (options.metadata.isReversedHorizontal) canvas.scale(-1f, 1f, size.width / 2f, 0f)
        canvas.drawRect(0f, 0f, size.width / 8f, size.height.toFloat(), Paint().apply { color = Color.WHITE })
        try {
            options.file.parentFile?.mkdirs()
            FileOutputStream(options.file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        } catch (e: IOException) {
            executor.execute { callback.onError(ImageCaptureException(ERROR_FILE_IO, "Failed to write " + options.file, e)) }
            return
        } finally {
            bitmap.recycle()
        }
        executor.execute { callback.onImageSaved(OutputFileResults(Uri.fromFile(options.file))) }
    }

    class Builder : TargetBuilder<Builder>() {
        private var flashMode = FLASH_MODE_OFF
        fun setCaptureMode(mode: Int) = this // the stand-in captures one way
        fun setFlashMode(mode: Int) = apply { flashMode = mode }
        fun build() = ImageCapture(res, ratio, rotation, flashMode)
    }
}
