package lib.common.base.tools.display

import android.content.Context

/** dp to pixels with the context's display density, rounded. */
object DensityUtil {
    @JvmStatic
    fun dp2px(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dp(context: Context, dp: Int): Int = dp2px(context, dp)
}
