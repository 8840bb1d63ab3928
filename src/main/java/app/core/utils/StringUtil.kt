/*
 * Null and zero-length text count as empty; spaces do not.
 */
package app.core.utils

/** String checks. */
object StringUtil {
    fun isEmpty(text: CharSequence?): Boolean = text == null || text.isEmpty()
}
