// Stand-in for CameraX androidx.camera.lifecycle.ProcessCameraProvider: one provider per process with a back and a
// front lens; bindToLifecycle binds use cases to the chosen lens while the owner lives (destroy unbinds them), binding
// another lens takes the camera from the use cases of the former one, unbind/unbindAll release them.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class ProcessCameraProvider private constructor() {
    private val bound = LinkedHashMap<UseCase, LifecycleOwner>()
    private val watched = HashSet<LifecycleOwner>()
    private val cameras = mapOf(
        CameraSelector.LENS_FACING_BACK to LensCamera(CameraSelector.LENS_FACING_BACK),
        CameraSelector.LENS_FACING_FRONT to LensCamera(CameraSelector.LENS_FACING_FRONT)
    )

    private class LensCamera(override val lensFacing: Int) : Camera

    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector?, vararg useCases: UseCase?): Camera {
        requireNotNull(selector) { "No camera selector" }
        require(owner.lifecycle.currentState != Lifecycle.State.DESTROYED) { "Trying to bind to a destroyed lifecycle" }
        val camera = cameras.getValue(selector.lensFacing)
        require(useCases.none { u -> bound[u]?.let { it !== owner } == true }) { "Use case already bound to a different lifecycle" }
        // the device has one open camera: use cases of the other lens lose it
        bound.keys.filter { it.boundCamera !== camera }.forEach { unbind(it) }
        for (useCase in useCases.filterNotNull()) {
            if (useCase.boundCamera === camera) continue
            bound[useCase] = owner
            useCase.onBind(camera)
        }
        if (watched.add(owner)) owner.lifecycle.addObserver(LifecycleEventObserver { source, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                watched.remove(source)
                bound.keys.filter { bound[it] === source }.forEach { unbind(it) }
            }
        })
        return camera
    }

    fun unbind(vararg useCases: UseCase) {
        for (u in useCases) if (bound.remove(u) != null) u.onUnbind()
    }

    fun unbindAll() = unbind(*bound.keys.toTypedArray())

    companion object {
        private val instance by lazy { ProcessCameraProvider() }

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = Done(instance)
    }

    private class Done<V>(private val value: V) : ListenableFuture<V> {
        override fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)
        override fun cancel(mayInterruptIfRunning: Boolean) = false
        override fun isCancelled() = false
        override fun isDone() = true
        override fun get() = value
        override fun get(timeout: Long, unit: TimeUnit) = value
    }
}
