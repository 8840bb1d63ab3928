package app.common.storage.path

import android.os.Environment
import java.io.File

/** Where the app keeps its files: the root of the shared external storage. */
object StoragePaths {
    fun getRootDirectory(): File = Environment.getExternalStorageDirectory()
}
