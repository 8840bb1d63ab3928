package com.sollario.fjhfjr.uidkke.cclade.bbdne

/**
 * Answer of the video API's column lookup (p/q_col_sub): the sub-columns of the asked column, each
 * possibly holding its own sub-columns.
 */
class VideoDetailResponse {
    var data: DataDTO? = null

    class DataDTO {
        var cols: List<ColsDTO>? = null

        class ColsDTO {
            var id: String? = null
            var name: String? = null
            var cols: List<ColsDTO>? = null
        }
    }
}
