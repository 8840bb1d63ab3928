// Stand-in for CameraX androidx.camera.core.Preview: while bound it hands a SurfaceRequest (size + lens) to its
// SurfaceProvider (a PreviewView), and closes it when unbound.
package androidx.camera.core

import android.util.Size

class Preview private constructor(res: Size?, ratio: Int, rotation: Int) : UseCase(res, ratio, rotation) {
    private var provider: SurfaceProvider? = null
    private var request: SurfaceRequest? = null

    fun interface SurfaceProvider {
        fun onSurfaceRequested(request: SurfaceRequest)
    }

    fun setSurfaceProvider(surfaceProvider: SurfaceProvider?) {
        provider = surfaceProvider
        boundCamera?.let { request(it) }
    }

    override fun onBind(camera: Camera) {
        super.onBind(camera)
        request(camera)
    }

    override fun onUnbind() {
        super.onUnbind()
        request?.close()
        request = null
    }

    private fun request(camera: Camera) {
        val p = provider ?: return
        request?.close()
        request = SurfaceRequest(outputSize(), camera.lensFacing).also { p.onSurfaceRequested(it) }
    }

    class Builder : TargetBuilder<Builder>() {
        fun build() = Preview(res, ratio, rotation)
    }
}
