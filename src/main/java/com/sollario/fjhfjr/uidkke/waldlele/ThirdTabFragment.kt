/*
 * Fetches the wallpaper list once, on the main dispatcher, when the fragment initialises its data.
 * The result fills a vertical list, and an empty-state label appears when there is nothing to
 * show. Any exception during the request becomes an empty list, so a failed request looks the same
 * as an empty answer.
 */
package com.sollario.fjhfjr.uidkke.waldlele

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.model.WallpaperItem
import app.net.api.ApiClient
import com.app.main.ui.base.BaseFragment
import com.xd.camera.sweetbud.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Wallpaper tab: the list of wallpapers from the app backend (ApiService.wallpaperList, host 2:
 * {title, url} each); a tap marks the row and opens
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
            // A missing url is passed on as an empty string, and the screen is still opened.
            WallpaperSetActivity.start(requireContext(), adapter.data[position].url ?: "")
        }
    }

    override fun initData() {
        val empty = requireView().findViewById<TextView>(R.id.tv_wallpaper_empty)
        job = CoroutineScope(Dispatchers.Main).launch {
            val list = try {
                // orEmpty turns a null payload into an empty list.
                ApiClient(2).getApi().wallpaperList().data.orEmpty()
            } catch (e: Exception) {
                emptyList<WallpaperItem>()
            }
            adapter.setNewInstance(list.toMutableList())
            // The label shows both for an empty answer and for a failed request.
            empty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun onDestroyView() {
        // The coroutine writes to this view's adapter and label, so it is cancelled together with
        // the view.
        job?.cancel()
        super.onDestroyView()
    }
}
