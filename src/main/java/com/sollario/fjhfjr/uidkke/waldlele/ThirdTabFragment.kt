package com.sollario.fjhfjr.uidkke.waldlele

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.model.WallpaperItem
import com.app.main.ui.base.BaseFragment
import com.google.gson.Gson
import com.xd.camera.sweetbud.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Wallpaper tab: the list of wallpapers served at WALLPAPER_HOST + "list.json" (a JSON array of
 * {title, url}, urls relative to that address); a tap marks the row and opens
 * WallpaperSetActivity on that wallpaper's url.
 */
class ThirdTabFragment : BaseFragment() {

    private val adapter = WallpaperListAdapter()
    private var job: Job? = null

    override fun getLayoutId(): Int = R.layout.fragment_wallpaper

    override fun initView() {
        val rv = requireView().findViewById<RecyclerView>(R.id.rcv_wallpaper)
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            adapter.data.forEachIndexed { i, item -> item.selected = i == position }
            adapter.notifyDataSetChanged()
            WallpaperSetActivity.start(requireContext(), adapter.data[position].url ?: "")
        }
    }

    override fun initData() {
        val empty = requireView().findViewById<TextView>(R.id.tv_wallpaper_empty)
        job = CoroutineScope(Dispatchers.Main).launch {
            val list = try {
                withContext(Dispatchers.IO) { loadList() }
            } catch (e: Exception) {
                emptyList<WallpaperItem>()
            }
            adapter.setNewInstance(list.toMutableList())
            empty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun loadList(): List<WallpaperItem> {
        val base = System.getProperty(WALLPAPER_HOST)?.toHttpUrl() ?: return emptyList()
        val body = OkHttpClient().newCall(Request.Builder().url(base.resolve("list.json")!!).build())
            .execute().use { it.body!!.string() }
        return Gson().fromJson(body, Array<WallpaperItem>::class.java).onEach {
            it.url = base.resolve(it.url ?: "").toString()
            it.selected = false
        }.toList()
    }

    override fun onDestroyView() {
        job?.cancel()
        super.onDestroyView()
    }

    companion object {
        /** System property holding the wallpaper server's address, e.g. http://127.0.0.1:port/ */
        const val WALLPAPER_HOST = "wallpaper.host"
    }
}
