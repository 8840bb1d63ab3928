/*
 * Shows a two-column grid of videos with pull-to-refresh and load-more, plus buttons that open
 * category, local-video and player screens. initData hides the container and calls
 * showNetworkState. When a network is available, loadVideoList fetches a column listing, stores
 * the ids it finds by name in newSubId, subId and coolSubId, and then calls updateNetworkState.
 * updateNetworkState requests page `page` of subId and fills the adapter. Refresh and load-more
 * change `page` and go through refreshNetworkView to updateNetworkState again. EventBus
 * registration, both coroutine jobs and the view cache are opened in initView or on use and
 * released in onDestroyView.
 */
package com.sollario.fjhfjr.uidkke.cclade

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.main.ui.base.BaseFragment
import com.sollario.fjhfjr.uidkke.cclade.bbdne.VideoDetailResponse
import com.sollario.fjhfjr.uidkke.cclade.bbdne.VideoListResponse
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.xd.camera.sweetbud.R

import java.util.HashMap
import java.util.UUID
import java.util.concurrent.TimeoutException

import javax.net.ssl.SSLHandshakeException

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import app.core.utils.ViewClickHelper
import app.core.utils.LogUtils
import app.core.utils.NetworkUtils
import app.core.utils.PermissionUtils as StatusBarUtil
import app.permission.fetchCallshowKey
import app.permission.requestStorageAccess
import app.permission.runSafely
import app.event.util.common.bus.EventString
import app.net.api.ApiClient

/**
 * 视频列表页 Fragment
 */
class VideoListFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        // layout resource id
        return R.layout.fragment_video_list
    }

    /**
     * Maps a view id to its looked-up view. getOrPut treats a stored null like a missing key, so a
     * lookup that found nothing is tried again on the next call. Cached views belong to one view
     * hierarchy, which is why onDestroyView clears the map.
     */
    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * The cast to T is unchecked, so asking for the wrong view type fails only where the caller
     * uses the result as that type.
     */
    fun <T : View> findChildView(id: Int): T? {
        @Suppress("UNCHECKED_CAST")
        return viewCache.getOrPut(id) {
            view?.findViewById<View>(id)
        } as T?
    }
    /**
     * coolSubId, subId and newSubId stay null until loadVideoList matches columns by name, and
     * they are passed as the "subid" extra by the category buttons.
     */
    var coolSubId: String? = null
    var adapter: VideoAdapter? = null
    var videoList: MutableList<VideoListResponse.DataDTO> = mutableListOf()
    var subId: String? = null
    var newSubId: String? = null
    /**
     * Zero-based page index sent as "px". Refresh resets it to 0, load-more raises it before the
     * request, and a failed load-more lowers it again.
     */
    var page: Int = 0
    /**
     * Both jobs are kept only so onDestroyView can cancel them.
     */
    var pageJob: Job? = null
    var refreshJob: Job? = null

    /**
     * The EventBus registration made here must be balanced by the unregister in onDestroyView, or
     * a second registration of the same subscriber follows when the view is recreated.
     */
    override fun initView() {
        StatusBarUtil.adjustTopLayout(requireActivity(), findChildView<RelativeLayout>(R.id.rl_callvideo_top)!!)
        EventBus.getDefault().register(this)
        findChildView<RecyclerView>(R.id.rcv_video)!!.layoutManager = GridLayoutManager(requireContext(), 2, RecyclerView.VERTICAL, false)
        adapter = VideoAdapter()
        findChildView<RecyclerView>(R.id.rcv_video)!!.adapter = adapter

        // Passes true so that the toast appears if the device is still offline after the retry.
        ViewClickHelper.bindClick(findChildView<TextView>(R.id.tv_try_again)!!, object : ViewClickHelper.ClickAction {
            override fun onClick() {
                showNetworkState(true)
            }
        })

        // The local-video screen is started only from the callback given to requestStorageAccess.
        ViewClickHelper.bindClick(findChildView<ImageView>(R.id.tv_local_video)!!, object : ViewClickHelper.ClickAction {
            override fun onClick() {
                requireActivity().requestStorageAccess("isLocal_video", 3) {
                    requireActivity().runSafely {
                        val intent = Intent(
                            requireContext(),
                            LocalVideoActivity::class.java
                        )
                        startActivityForResult(intent, 888)
                    }
                }
            }
        })

        // Sends newSubId, which is still null if the button is pressed before loadVideoList has
        // matched its column.
        ViewClickHelper.bindClick(findChildView<ImageView>(R.id.iv_new)!!, object : ViewClickHelper.ClickAction {
            override fun onClick() {
                requireActivity().runSafely {
                    val intent1 = Intent(
                        requireContext(),
                        VideoCategoryActivity::class.java
                    )
                    intent1.putExtra("subid", newSubId)
                    intent1.putExtra("name", "最新")
                    startActivityForResult(intent1, 888)
                }
            }
        })
        ViewClickHelper.bindClick(findChildView<ImageView>(R.id.iv_hot)!!, object : ViewClickHelper.ClickAction {
            override fun onClick() {
                requireActivity().runSafely {
                    val intent1 = Intent(
                        requireContext(),
                        VideoCategoryActivity::class.java
                    )
                    intent1.putExtra("subid", subId)
                    intent1.putExtra("name", "最热")
                    startActivityForResult(intent1, 888)
                }
            }
        })
        ViewClickHelper.bindClick(findChildView<ImageView>(R.id.iv_cool)!!, object : ViewClickHelper.ClickAction {
            override fun onClick() {
                requireActivity().runSafely {
                    val intent1 = Intent(
                        requireContext(),
                        VideoCategoryActivity::class.java
                    )
                    intent1.putExtra("subid", coolSubId)
                    intent1.putExtra("name", "炫酷")

                    startActivityForResult(intent1, 888)
                }
            }
        })

        // Uses the same subId as the hot button, and only the "name" extra differs.
        ViewClickHelper.bindClick(findChildView<TextView>(R.id.tv_recommend_video)!!, object : ViewClickHelper.ClickAction {
            override fun onClick() {
                requireActivity().runSafely {
                    val intent1 = Intent(
                        requireContext(),
                        VideoCategoryActivity::class.java
                    )
                    intent1.putExtra("subid", subId)
                    intent1.putExtra("name", "精品推荐")
                    startActivityForResult(intent1, 888)
                }
            }
        })
        // Opens the player screen with no extras, under the same request code as the others.
        ViewClickHelper.bindClick(findChildView<ImageView>(R.id.iv_classify)!!, object : ViewClickHelper.ClickAction {
            override fun onClick() {
                requireActivity().runSafely {
                    val intent = Intent(
                        requireActivity(),
                        VideoPlayerActivity::class.java
                    )
                    startActivityForResult(intent, 888)
                }
            }
        })


        // Both callbacks only adjust `page` before loading. refreshNetworkView reuses the ids
        // already found instead of fetching the column listing again.
        findChildView<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                refreshNetworkView()
                requireActivity().runSafely {
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 0
                refreshNetworkView()
                requireActivity().runSafely {
                }
            }
        })
    }

    /**
     * Calls showNetworkState with its default false, so no toast appears on first load when
     * offline.
     */
    override fun initData() {
        hideAContainer()
        showNetworkState()
    }

    /**
     * Fetches up to 20 entries of a fixed column id starting at px 0. The "tc" value is a random
     * UUID with its four dashes removed, which leaves 32 hex characters. When cols is null,
     * nothing further happens and the list is not loaded.
     */
    fun loadVideoList() {
        fetchCallshowKey {
            pageJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val params: MutableMap<String, Any> = HashMap()
                    params["a"] = it
                    params["id"] = "318633"
                    params["px"] = 0
                    params["ps"] = 20
                    params["tc"] = (UUID.randomUUID().toString()).replace("-", "")
                    val response = ApiClient(4).getApi().collectSub(params)
                    if (response.data?.cols != null) {
                        // The column with id "318629" is split off because the "炫酷" id sits inside
                        // its nested cols, while "最新" and "最热" are looked up among the remaining
                        // columns. Only the first such column is read.
                        val list1: List<VideoDetailResponse.DataDTO.ColsDTO> = response.data?.cols!!.filter { it.id != "318629" }
                        val list2: List<VideoDetailResponse.DataDTO.ColsDTO> = response.data?.cols!!.filter { it.id == "318629" }
                        val list3: List<VideoDetailResponse.DataDTO.ColsDTO> = list2[0].cols as List<VideoDetailResponse.DataDTO.ColsDTO>
                        // If several columns share a name, the last one wins, because each match
                        // overwrites the field.
                        list1.forEach {
                            if (it.name == "最新") {
                                newSubId = it.id
                            } else if (it.name == "最热") {
                                subId = it.id
                            }
                        }
                        list3.forEach {
                            if (it.name == "炫酷") {
                                coolSubId = it.id
                            }
                        }
                        // Runs only after the ids are assigned, because updateNetworkState sends
                        // subId with !! and would otherwise throw inside its own try.
                        updateNetworkState()
                    }
                } catch (e: Exception) {
                    // Only a timeout or an SSL handshake failure switches to the no-network view,
                    // and any other exception leaves the screen as it is.
                    if (e is TimeoutException || e is SSLHandshakeException) {
                        findChildView<RecyclerView>(R.id.rcv_video)!!.visibility = View.GONE
                        findChildView<LinearLayout>(R.id.ll_no_network)!!.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    fun hideAContainer() {
        findChildView<FrameLayout>(R.id.fl_a_container)!!.visibility = View.GONE
    }


    /**
     * Delivered on the main thread because notifyDataSetChanged touches views. Any id other than
     * "setCallPhone" is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventString) {
        when (event.id) {
            "setCallPhone" -> {
                LogUtils.log("update list ${event.id}")
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * When online, runs the full load through loadVideoList, including the id lookup. When
     * offline, it shows the no-network view and toasts only if b is true.
     */
    fun showNetworkState(b: Boolean? = false) {
        if (NetworkUtils.isNetworkAvailable()) {
            findChildView<RecyclerView>(R.id.rcv_video)!!.visibility = View.VISIBLE
            findChildView<LinearLayout>(R.id.ll_no_network)!!.visibility = View.GONE
            loadVideoList()
        } else {
            findChildView<RecyclerView>(R.id.rcv_video)!!.visibility = View.GONE
            findChildView<LinearLayout>(R.id.ll_no_network)!!.visibility = View.VISIBLE
            if (b!!) {
                Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * Like showNetworkState, but it skips the id lookup and never toasts, so it depends on subId
     * already being set.
     */
    fun refreshNetworkView() {
        if (NetworkUtils.isNetworkAvailable()) {
            findChildView<RecyclerView>(R.id.rcv_video)!!.visibility = View.VISIBLE
            findChildView<LinearLayout>(R.id.ll_no_network)!!.visibility = View.GONE
            updateNetworkState()
        } else {
            findChildView<RecyclerView>(R.id.rcv_video)!!.visibility = View.GONE
            findChildView<LinearLayout>(R.id.ll_no_network)!!.visibility = View.VISIBLE
        }
    }


    /**
     * Requests 10 items at px = page for subId. Every request gets a fresh random "tc" value.
     */
    fun updateNetworkState() {
        fetchCallshowKey {
            // A request still in flight is cancelled, so refreshJob holds the only one that
            // onDestroyView has to cancel.
            refreshJob?.cancel()
            refreshJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val params: MutableMap<String, Any> = HashMap()
                    params["a"] = it
                    params["id"] = subId!!
                    params["px"] = page
                    params["ps"] = 10
                    params["tc"] = (UUID.randomUUID().toString()).replace("-", "")
                    val response = ApiClient(4).getApi().colorRestoreVr(params)
                    // The indicator is stopped before the data is checked, so it also stops when
                    // response.data is null.
                    if (page == 0) {
                        findChildView<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    } else {
                        findChildView<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    }
                    val dataList = response.data ?: return@launch

                    // A short page is taken as the last one. For example, 7 items disable
                    // load-more, and a later refresh that returns 10 enables it again.
                    if (dataList.size < 10) {
                        findChildView<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                    } else {
                        findChildView<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)

                    }
                    // Page 0 replaces the list and scrolls to the top, and later pages are appended
                    // through the adapter, whose data is videoList itself.
                    if (page == 0) {
                        videoList = response.data as MutableList<VideoListResponse.DataDTO>
                        adapter?.setNewData(videoList)
                        findChildView<RecyclerView>(R.id.rcv_video)!!.scrollToPosition(0)
                    } else {
                        adapter?.addData(dataList)
                    }
                    // The listener is set again after every successful load. Position indexes
                    // videoList because the adapter shows that same list.
                    adapter!!.setOnItemClickListener { adapter, view, position ->
                        requireActivity().runSafely {
                            VideoActionHelper.open(this@VideoListFragment, videoList, position, subId, page)
                        }
                    }
                } catch (e: Exception) {
                    // The indicator is stopped here as well, so a failed request never leaves it
                    // spinning. A failed page is asked for again by the next load-more.
                    if (page == 0) {
                        findChildView<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    } else {
                        findChildView<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                        // A cancelled request does not undo the page number. For example, while
                        // page 2 is loading, a new load-more sets page to 3 and cancels the old
                        // job. Without this check, the old job's catch would reset page to 2.
                        if (e !is CancellationException) page--
                    }
                    if (e is TimeoutException || e is SSLHandshakeException) {
                        findChildView<RecyclerView>(R.id.rcv_video)!!.visibility = View.GONE
                        findChildView<LinearLayout>(R.id.ll_no_network)!!.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
    
    fun clearViewCache() {
        viewCache.clear()
    }
    
    /**
     * Unregisters and cancels both jobs before the views go away, so no callback reaches a
     * destroyed view. Clearing the cache afterwards makes later lookups find the new hierarchy.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        pageJob?.let { job -> job.cancel() }
        refreshJob?.let { job -> job.cancel() }
        super.onDestroyView()
        clearViewCache()
    }
    
    /**
     * Every screen here is started with 888, so returning from any of them hides the container,
     * whatever the result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            888 -> {
                hideAContainer()
            }
        }
    }

}
