// Stand-in for CameraX androidx.camera.core.ImageAnalysis: each bind hands one frame of the target size to the analyzer
// on its executor.
package androidx.camera.core

import android.util.Size
import android.view.Surface
import java.util.concurrent.Executor

class ImageAnalysis private constructor(res: Size?, ratio: Int, rotation: Int) : UseCase(res, ratio, rotation) {
    private var executor: Executor? = null
    private var analyzer: Analyzer? = null

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    override fun onBind(camera: Camera) {
        super.onBind(camera)
        val a = analyzer ?: return
        val size = outputSize()
        val degrees = when (targetRotation) {
            Surface.ROTATION_90 -> 0; Surface.ROTATION_180 -> 270; Surface.ROTATION_270 -> 180; else -> 90
        }
        val frame = object : ImageProxy {
            override val width = size.width
            override val height = size.height
            override val imageInfo = object : ImageInfo { override val rotationDegrees = degrees }
            override fun close() {}
        }
        // Only one frame is handed to the analyzer, and only at bind time, unlike CameraX, which
        // keeps delivering frames while the analyzer is set and the use case is bound.
        executor?.execute { a.analyze(frame) }
    }

    class Builder : TargetBuilder<Builder>() {
        fun build() = ImageAnalysis(res, ratio, rotation)
    }
}
