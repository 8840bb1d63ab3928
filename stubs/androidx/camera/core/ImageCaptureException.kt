// Stand-in for CameraX androidx.camera.core.ImageCaptureException: a failed capture with its error code.
package androidx.camera.core

class ImageCaptureException(val imageCaptureError: Int, message: String, cause: Throwable?) : Exception(message, cause)
