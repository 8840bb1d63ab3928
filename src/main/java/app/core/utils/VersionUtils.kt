/*
 * Compares dotted numeric version strings part by part from the left, and the first part that
 * differs decides. For example, with current "1.2" and new "1.10", 1 equals 1 and then 10 > 2, so
 * the result is true.
 */
package app.core.utils

class VersionUtils {

    companion object VersionComparator {
        fun isNewerVersion(currentVersion: String?, newVersion: String?): Boolean {
            if (currentVersion == null || newVersion == null) {
                return false
            }
            val currentParts = currentVersion.split("\\.".toRegex()).toTypedArray()
            val newParts = newVersion.split("\\.".toRegex()).toTypedArray()
            // The loop walks only the new version's parts, so extra current parts are ignored:
            // current "1.2.1" and new "1.2" gives false.
            for (i in newParts.indices) {
                // a part missing from the current version counts as 0
                val currentPart = if (i < currentParts.size) currentParts[i].toInt() else 0
                // A part that is not a number makes toInt throw NumberFormatException.
                val newPart = newParts[i].toInt()
                if (newPart > currentPart) {
                    return true
                } else if (newPart < currentPart) {
                    return false
                }
            }
            return false
        }
    }
}
