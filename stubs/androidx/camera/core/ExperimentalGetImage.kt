// Stand-in for CameraX androidx.camera.core.ExperimentalGetImage: the opt-in marker annotation.
package androidx.camera.core

@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalGetImage
