/*
 * Receives ImageCompressor's start, its failure, or the result file.
 */
package compress.core.kit

import java.io.File

/** Callback of [ImageCompressor]. */
interface OnCompressListener {
    fun onStart()
    fun onError(responseThrowable: Throwable)
    fun onSuccess(file: File?)
}
