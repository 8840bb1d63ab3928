package lib.common.base.core.util

import android.app.Activity

/** dp to pixels on the activity's display. */
object DisplayUtils {
    fun dp2px(activity: Activity, dp: Int): Int = (dp * activity.resources.displayMetrics.density + 0.5f).toInt()
}
