// Stand-in for CameraX androidx.camera.view.PreviewView: a FrameLayout whose surfaceProvider shows the bound lens's
// stream as a plain picture (lens colour and a label with lens and size) and blanks when the stream closes.
package androidx.camera.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceRequest

class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val label = TextView(context).apply { setTextColor(Color.WHITE); gravity = Gravity.CENTER }

    /** The request being shown, null while nothing streams. */
    var surfaceRequest: SurfaceRequest? = null
        private set

    init {
        setBackgroundColor(Color.BLACK)
        addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    val surfaceProvider = Preview.SurfaceProvider { request ->
        post {
            surfaceRequest = request
            val front = request.lensFacing == CameraSelector.LENS_FACING_FRONT
            setBackgroundColor(if (front) Color.rgb(110, 60, 140) else Color.rgb(40, 110, 100))
            label.text = "${if (front) "front" else "back"} camera ${request.resolution.width}x${request.resolution.height}"
            request.addCloseListener {
                post {
                    if (surfaceRequest === request) {
                        surfaceRequest = null
                        setBackgroundColor(Color.BLACK)
                        label.text = ""
                    }
                }
            }
        }
    }
}
