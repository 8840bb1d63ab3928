// Stand-in for Umeng's com.umeng.analytics.MobclickAgent (analytics service): records nothing.
package com.umeng.analytics

import android.content.Context

object MobclickAgent {
    enum class PageMode { AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL }

    @JvmStatic
    fun setPageCollectionMode(mode: PageMode) {}

    @JvmStatic
    fun onEvent(context: Context, eventId: String) {}
}
