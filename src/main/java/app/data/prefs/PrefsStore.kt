package app.data.prefs

import com.tencent.mmkv.MMKV

/** Key-value tables: one MMKV instance per table name. */
object PrefsStore {
    fun get(table: String): MMKV = MMKV.mmkvWithID(table)
}
