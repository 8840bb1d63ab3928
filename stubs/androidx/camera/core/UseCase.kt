// Stand-in for CameraX androidx.camera.core.UseCase: base of Preview/ImageCapture/ImageAnalysis; knows the camera
// it is bound to (null when unbound) and the output size it was configured for.
package androidx.camera.core

import android.util.Size
import android.view.Surface

abstract class UseCase internal constructor(
    private val targetResolution: Size?,
    private val targetAspectRatio: Int,
    rotation: Int
) {
    var targetRotation: Int = rotation

    /** The camera this use case is bound to, or null. */
    var boundCamera: Camera? = null
        private set

    open fun onBind(camera: Camera) { boundCamera = camera }
    open fun onUnbind() { boundCamera = null }

    /** Output size: the target resolution as given, else the sensor size of the ratio, upright for portrait rotations. */
    fun outputSize(): Size {
        targetResolution?.let { return it }
        val landscape = if (targetAspectRatio == AspectRatio.RATIO_16_9) Size(1920, 1080) else Size(1600, 1200)
        return if (targetRotation == Surface.ROTATION_0 || targetRotation == Surface.ROTATION_180)
            Size(landscape.height, landscape.width) else landscape
    }

    /** The target settings every use case's Builder takes; each Builder's build() makes its use case from them. */
    abstract class TargetBuilder<B : TargetBuilder<B>> {
        protected var res: Size? = null
        protected var ratio = AspectRatio.RATIO_4_3
        protected var rotation = 0

        @Suppress("UNCHECKED_CAST")
        private fun set(change: () -> Unit): B { change(); return this as B }
        fun setTargetRotation(rotation: Int) = set { this.rotation = rotation }
        fun setTargetResolution(resolution: Size?) = set { res = resolution }
        fun setTargetAspectRatio(aspectRatio: Int) = set { ratio = aspectRatio }
    }
}
