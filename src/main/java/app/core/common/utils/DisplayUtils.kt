package app.core.common.utils

import android.util.TypedValue
import com.core.base.application.CameraApplication

/** Unit conversion against the app's display metrics. */
object DisplayUtils {
    fun spToPx(sp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, CameraApplication.CONTEXT.resources.displayMetrics).toInt()
}
