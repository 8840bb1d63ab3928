package com.sollario.fjhfjr.uidkke.cclade

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.net.api.ApiClient
import com.sollario.fjhfjr.uidkke.cclade.bbdne.VideoListResponse
import java.util.UUID

/**
 * Opens the player on a tapped video of a list; the player pages on through the same column.
 */
object VideoActionHelper {

    fun open(fragment: Fragment, list: MutableList<VideoListResponse.DataDTO>, position: Int, subId: String?, page: Int) {
        fragment.startActivityForResult(playerIntent(fragment.requireContext(), list, position, subId, page), 888)
    }

    fun open(activity: Activity, list: MutableList<VideoListResponse.DataDTO>, position: Int, subId: String?, page: Int) {
        activity.startActivity(playerIntent(activity, list, position, subId, page))
    }

    private fun playerIntent(context: Context, list: List<VideoListResponse.DataDTO>, position: Int, subId: String?, page: Int) =
        Intent(context, VideoPlayerActivity::class.java)
            .putExtra("list", ArrayList(list))
            .putExtra("position", position)
            .putExtra("subid", subId)
            .putExtra("page", page)

    /** Request parameters of the video API: key, column id, page index, page size, request id. */
    fun params(key: String, id: String, page: Int, size: Int): MutableMap<String, Any?> =
        hashMapOf("a" to key, "id" to id, "px" to page, "ps" to size, "tc" to UUID.randomUUID().toString().replace("-", ""))

    /** One page (10 videos) of a column. */
    suspend fun loadPage(key: String, subId: String, page: Int): List<VideoListResponse.DataDTO> =
        ApiClient(4).getApi().colorRestoreVr(params(key, subId, page, 10)).data ?: emptyList()

    /** Id of the "最热" column, the list the video tab shows. */
    suspend fun hotSubId(key: String): String? =
        ApiClient(4).getApi().collectSub(params(key, "318633", 0, 20)).data?.cols?.firstOrNull { it.name == "最热" }?.id
}
