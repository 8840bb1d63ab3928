package lib.common.base.core.util

import android.app.Activity
import lib.common.base.tools.display.DensityUtil

/** dp to pixels on the activity's display. */
object DisplayUtils {
    fun dp2px(activity: Activity, dp: Int): Int = DensityUtil.dp2px(activity, dp)
}
