package app.core.storage.prefs

import app.core.utils.PrefsUtils

/** The camera's stored settings (mirror, volume-key double-press interval), in the app's default store. */
class AgreementPrefs private constructor() {

    fun getBoolean(key: String, def: Boolean): Boolean = PrefsUtils.getBoolean(key, def)

    /** The double-press interval in milliseconds ("double_click_interval"), kept within [min, max]; max when unset. */
    fun 双击灵敏度区间(min: Int, max: Int): Int =
        (PrefsUtils.getString("double_click_interval").toIntOrNull() ?: max).coerceIn(min, max)

    companion object {
        private val instance = AgreementPrefs()

        @JvmStatic
        fun getInstance(): AgreementPrefs? = instance
    }
}
