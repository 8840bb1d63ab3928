package compress.core.kit

import java.io.File

/** Callback of [ImageCompressor] (the name is the code's own; it is no dialog). */
interface AgeSelectDialog {
    fun onStart()
    fun onError(responseThrowable: Throwable)
    fun onSuccess(file: File?)
}
