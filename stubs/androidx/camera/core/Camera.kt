// Stand-in for CameraX androidx.camera.core.Camera: the handle bindToLifecycle returns for the bound lens.
package androidx.camera.core

interface Camera {
    val lensFacing: Int
}
