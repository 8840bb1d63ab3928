// Stand-in for MMKV (com.tencent.mmkv.MMKV): its native library cannot load on the JVM, so each MMKV id is kept
// in Android's SharedPreferences file "mmkv_<id>" of the context given to initialize().
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

/**
 * Instances are cached per id until initialize clears them. Each encode commits to
 * SharedPreferences at once and returns that result, and nothing is written under the returned
 * directory, unlike MMKV.
 */
class MMKV private constructor(private val prefs: SharedPreferences) {

    fun encode(key: String, value: Boolean): Boolean = prefs.edit().putBoolean(key, value).commit()
    fun encode(key: String, value: Int): Boolean = prefs.edit().putInt(key, value).commit()
    fun encode(key: String, value: Long): Boolean = prefs.edit().putLong(key, value).commit()
    fun encode(key: String, value: Float): Boolean = prefs.edit().putFloat(key, value).commit()
    fun encode(key: String, value: String?): Boolean = prefs.edit().putString(key, value).commit()

    fun decodeBool(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)
    fun decodeString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    fun removeValueForKey(key: String) {
        prefs.edit().remove(key).commit()
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean = decodeBool(key, defValue)

    fun putBoolean(key: String, value: Boolean): MMKV {
        encode(key, value)
        return this
    }

    companion object {
        private var context: Context? = null
        private val instances = HashMap<String, MMKV>()

        /** Returns the root directory, as the real library does. */
        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext
            instances.clear()
            return context.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = mmkvWithID("mmkv.default")

        @JvmStatic
        fun mmkvWithID(mmapID: String): MMKV {
            val ctx = context ?: throw IllegalStateException("You should Call MMKV.initialize() first.")
            return instances.getOrPut(mmapID) { MMKV(ctx.getSharedPreferences("mmkv_$mmapID", Context.MODE_PRIVATE)) }
        }
    }
}
