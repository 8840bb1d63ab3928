package app.base.core.kit

import android.util.Base64

/** Base64 of image payloads (no line breaks, as the image-process API takes them). */
object Base64Utils {
    fun encode(bytes: ByteArray?): String? = bytes?.let { Base64.encodeToString(it, Base64.NO_WRAP) }

    fun decode(text: String?): ByteArray = Base64.decode(text ?: "", Base64.DEFAULT)
}
