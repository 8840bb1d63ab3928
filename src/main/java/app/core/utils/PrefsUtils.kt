package app.core.utils

import com.tencent.mmkv.MMKV

/** The app's default key-value store (MMKV); every PrefsUtils name of the app reads and writes this one. */
object PrefsUtils {
    private val store: MMKV get() = MMKV.defaultMMKV()

    fun put(key: String, value: Any?) {
        when (value) {
            is Boolean -> store.encode(key, value)
            is Int -> store.encode(key, value)
            is Long -> store.encode(key, value)
            is Float -> store.encode(key, value)
            null -> store.removeValueForKey(key)
            else -> store.encode(key, value.toString())
        }
    }

    fun putString(key: String, value: String) = put(key, value)

    fun getString(key: String): String = store.decodeString(key, "") ?: ""

    fun getBoolean(key: String, def: Boolean = false): Boolean = store.decodeBool(key, def)
}
