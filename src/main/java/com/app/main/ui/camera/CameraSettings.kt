package com.app.main.ui.camera

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import app.core.utils.PrefsUtils

/**
 * The camera's settings as the fragment reads them (overlay switches "camera_line", "camera_position",
 * the "device_setting" text) and its volume-down key, which arrives as a broadcast of the given action.
 */
class CameraSettings(context: Context) {
    val volumeDown = KeyBinding(context)

    fun getBoolean(key: String, def: Boolean): Boolean = PrefsUtils.getBoolean(key, def)

    fun getString(key: String) = Pending { PrefsUtils.getString(key) }

    /** A stored value read when executed; a failure reaches the callback as Result.failure. */
    class Pending(private val read: () -> String) {
        fun execute(done: (Result<String>) -> Unit) = done(runCatching(read))
    }

    /** One handler per key: binding again replaces the earlier one. */
    class KeyBinding(private val context: Context) {
        private var receiver: BroadcastReceiver? = null

        fun bindKey(action: String, onKey: () -> Unit) {
            receiver?.let { context.unregisterReceiver(it) }
            val next = object : BroadcastReceiver() {
                override fun onReceive(c: Context, intent: Intent) = onKey()
            }
            receiver = next
            if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(next, IntentFilter(action), Context.RECEIVER_NOT_EXPORTED)
            else context.registerReceiver(next, IntentFilter(action))
        }
    }
}
