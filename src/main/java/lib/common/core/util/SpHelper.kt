package lib.common.core.util

import app.core.utils.PrefsUtils
import org.json.JSONArray

/** Lists of strings kept as JSON in the app's store (e.g. "templates", the saved pictures, newest first). */
class SpHelper private constructor() {

    fun getDataList(key: String): ArrayList<String> {
        val list = ArrayList<String>()
        val json = JSONArray(PrefsUtils.getString(key).ifEmpty { "[]" })
        for (i in 0 until json.length()) list.add(json.getString(i))
        return list
    }

    fun saveDataList(key: String, list: List<String>) {
        PrefsUtils.put(key, JSONArray(list).toString())
    }

    companion object {
        private val instance = SpHelper()
        @JvmStatic
        fun getInstance() = instance
    }
}
