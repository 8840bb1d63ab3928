package app.core.utils

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/** Status-bar helpers: a transparent status bar, and a top bar pushed below it. */
object PermissionUtils {
    fun adjustTopLayout(activity: Activity, view: View) {
        view.setPadding(view.paddingLeft, view.paddingTop + ImmersionBar.getStatusBarHeight(activity), view.paddingRight, view.paddingBottom)
    }

    fun bindView(activity: Activity, view: View) = adjustTopLayout(activity, view)

    fun attach(activity: Activity) {
        ImmersionBar.with(activity).transparentStatusBar().statusBarDarkFont(true).init()
    }
}
