package com.valbeto.fhdjdje.model

/** Answer of the image-process API: log id and the result image in base64. */
class ImageResponse {
    var log_id: Long = 0
    var image: String? = null
    var error_code: Int? = null
    var error_msg: String? = null
}
