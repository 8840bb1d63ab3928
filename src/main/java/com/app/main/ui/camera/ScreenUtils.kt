package com.app.main.ui.camera

import android.app.Activity
import android.view.View

/** Screen layout helpers: keeps a full-screen background view's content below the status bar. */
object ScreenUtils {
    fun initLayout(activity: Activity, view: View) {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        val top = if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
        view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)
    }
}
