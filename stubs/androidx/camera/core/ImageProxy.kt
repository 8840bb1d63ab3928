// Stand-in for CameraX androidx.camera.core.ImageProxy / ImageInfo: one analysis frame.
package androidx.camera.core

interface ImageInfo {
    val rotationDegrees: Int
}

interface ImageProxy : AutoCloseable {
    val width: Int
    val height: Int
    val imageInfo: ImageInfo
}
