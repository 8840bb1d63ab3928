package lib.common.core.util

import android.content.Context
import com.core.base.application.CameraApplication
import org.json.JSONArray

/** Lists of strings kept in SharedPreferences (e.g. "templates", the saved pictures, newest first). */
class SpHelper private constructor() {
    private val prefs get() = CameraApplication.CONTEXT.getSharedPreferences("sp_lists", Context.MODE_PRIVATE)

    fun getDataList(key: String): ArrayList<String> {
        val list = ArrayList<String>()
        val json = JSONArray(prefs.getString(key, "[]"))
        for (i in 0 until json.length()) list.add(json.getString(i))
        return list
    }

    fun saveDataList(key: String, list: List<String>) {
        prefs.edit().putString(key, JSONArray(list).toString()).apply()
    }

    companion object {
        private val instance = SpHelper()
        @JvmStatic
        fun getInstance() = instance
    }
}
