// Stand-in for CameraX androidx.camera.core.SurfaceRequest: what a bound Preview asks its provider to show.
package androidx.camera.core

import android.util.Size

class SurfaceRequest(val resolution: Size, val lensFacing: Int) {
    private val closeListeners = mutableListOf<Runnable>()
    var isClosed = false
        private set

    fun addCloseListener(listener: Runnable) { if (isClosed) listener.run() else closeListeners += listener }

    fun close() {
        if (isClosed) return
        isClosed = true
        closeListeners.forEach { it.run() }
    }
}
