package com.sollario.fjhfjr.uidkke.cclade.bbdne

import java.io.Serializable

/**
 * Answer of the video API's paged list (p/q_colres_vr): one page of the videos of a column.
 */
class VideoListResponse {
    var data: List<DataDTO>? = null

    class DataDTO : Serializable {
        var id: String? = null
        var title: String? = null
        var cover: String? = null
        var url: String? = null
    }
}
