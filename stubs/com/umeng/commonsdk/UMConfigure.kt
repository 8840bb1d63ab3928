// Stand-in for Umeng's com.umeng.commonsdk.UMConfigure (analytics service): records nothing, only keeps whether
// init ran so the app's start-up code runs as written.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    @JvmStatic
    var isInit: Boolean = false
        private set

    @JvmStatic
    fun preInit(context: Context, appKey: String, channel: String) {}

    @JvmStatic
    fun init(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String) {
        isInit = true
    }

    @JvmStatic
    fun setProcessEvent(enable: Boolean) {}
}
