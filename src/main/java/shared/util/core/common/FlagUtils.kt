package shared.util.core.common

import app.core.utils.PrefsUtils
import com.core.base.application.CameraApplication
import com.umeng.analytics.MobclickAgent

/** A named event: reported to analytics (record) and kept as a flag in the app's store (putBoolean). */
object FlagUtils {
    fun record(key: String) {
        MobclickAgent.onEvent(CameraApplication.CONTEXT, key)
    }

    fun putBoolean(key: String, value: Boolean) {
        PrefsUtils.put(key, value)
    }
}
