package com.sollario.fjhfjr.uidkke.cclade

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.permission.fetchCallshowKey
import com.app.main.ui.base.BaseProgressActivity
import com.sollario.fjhfjr.uidkke.cclade.bbdne.VideoListResponse
import com.xd.camera.sweetbud.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Plays videos in VideoPlayer: the tapped one of the list handed over (extras "list", "position",
 * "subid", "page"), then the next ones, fetching the column's next page at the end of the list.
 * Opened without a list it plays the "最热" column from its first page.
 */
class VideoPlayerActivity : BaseProgressActivity() {

    private val videos = mutableListOf<VideoListResponse.DataDTO>()
    private var position = 0
    private var subId: String? = null
    private var page = 0
    private var job: Job? = null

    override fun setLayoutId(): Int = R.layout.activity_video_player

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun initV(savedInstanceState: Bundle?) {
        (intent.getSerializableExtra("list") as? ArrayList<VideoListResponse.DataDTO>)?.let { videos.addAll(it) }
        position = intent.getIntExtra("position", 0)
        subId = intent.getStringExtra("subid")
        page = intent.getIntExtra("page", 0)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_next).setOnClickListener { next() }
        val mute = findViewById<TextView>(R.id.tv_mute)
        mute.text = if (VideoPlayer.volume == 0) "静音" else "有声"
        mute.setOnClickListener {
            VideoPlayer.setVolume(if (VideoPlayer.volume == 0) 1 else 0)
            mute.text = if (VideoPlayer.volume == 0) "静音" else "有声"
        }
    }

    override fun initD() {
        if (videos.isNotEmpty()) play() else fetch { play() }
    }

    private fun play() {
        val video = videos.getOrNull(position) ?: return
        findViewById<TextView>(R.id.tv_video_name).text = video.title
        findViewById<VideoPlayer>(R.id.video_player).setUp(video.url, video.title, 0)
    }

    private fun next() {
        if (position + 1 < videos.size) {
            position++
            play()
        } else {
            val before = videos.size
            if (subId != null) page++
            fetch { if (videos.size > before) { position = before; play() } }
        }
    }

    /** Appends a page of the column (looking up "最热" first when no column was given). */
    private fun fetch(then: () -> Unit) {
        fetchCallshowKey { key ->
            job = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val id = subId ?: VideoActionHelper.hotSubId(key) ?: return@launch
                    subId = id
                    videos.addAll(VideoActionHelper.loadPage(key, id, page))
                    then()
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun onDestroy() {
        job?.cancel()
        super.onDestroy()
    }
}
