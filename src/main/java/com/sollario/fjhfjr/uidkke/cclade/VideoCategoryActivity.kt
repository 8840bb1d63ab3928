/*
 * Shows one column's videos in a two-column grid. Each load first gets a key from
 * fetchCallshowKey, then calls VideoActionHelper.loadPage on the main dispatcher with the current
 * page. A pull-to-refresh sets page to 0, and load-more increments it before loading, so page
 * always names the request in flight. A tap hands the loaded list, the position, subId and page to
 * VideoActionHelper.open.
 */
package com.sollario.fjhfjr.uidkke.cclade

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.permission.fetchCallshowKey
import com.app.main.ui.base.BaseProgressActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.sollario.fjhfjr.uidkke.cclade.bbdne.VideoListResponse
import com.xd.camera.sweetbud.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The paged video list of one column (extras "subid" and "name"), with the same paging rules as
 * the video tab: page 0 replaces, later pages append, a short page ends load-more.
 */
class VideoCategoryActivity : BaseProgressActivity() {

    private val adapter = VideoAdapter()
    private var subId: String? = null
    /**
     * Zero-based page of the latest request. A failed load-more lowers it again, so the next
     * attempt asks for the same page.
     */
    private var page = 0
    /**
     * Only the most recent load is kept, because each loadPage overwrites it. onDestroy cancels
     * that one.
     */
    private var job: Job? = null

    override fun setLayoutId(): Int = R.layout.activity_video_category

    override fun initV(savedInstanceState: Bundle?) {
        subId = intent.getStringExtra("subid")
        findViewById<TextView>(R.id.tv_category_title).text = intent.getStringExtra("name")
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val rv = findViewById<RecyclerView>(R.id.rcv_category)
        rv.layoutManager = GridLayoutManager(this, 2)
        rv.adapter = adapter
        // The current page is passed on so the player can continue with the page after the ones
        // already shown.
        adapter.setOnItemClickListener { _, _, position ->
            VideoActionHelper.open(this, adapter.data, position, subId, page)
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 0
                loadPage()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                loadPage()
            }
        })
    }

    override fun initD() {
        loadPage()
    }

    private fun loadPage() {
        // Without a "subid" extra nothing is loaded, and the refresh indicators are not finished
        // here.
        val id = subId ?: return
        val refresh = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        fetchCallshowKey { key ->
            job = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val list: List<VideoListResponse.DataDTO> = VideoActionHelper.loadPage(key, id, page)
                    // Example: a page of 10 items keeps load-more on, while a page of 7 switches
                    // it off until a later load returns 10 or more.
                    refresh.setEnableLoadMore(list.size >= 10)
                    if (page == 0) adapter.setNewInstance(list.toMutableList()) else adapter.addData(list)
                } catch (e: Exception) {
                    // Undoes onLoadMore's increment. A failed refresh stays at page 0.
                    if (page > 0) page--
                } finally {
                    // Both indicators are finished whichever gesture started the load, including
                    // after a failure.
                    refresh.finishRefresh()
                    refresh.finishLoadMore()
                }
            }
        }
    }

    override fun onDestroy() {
        job?.cancel()
        super.onDestroy()
    }
}
