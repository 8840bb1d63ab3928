package common.util.view

import android.view.View

/** View helpers: visibility of a view (View.VISIBLE / INVISIBLE / GONE). */
object ViewUtils {
    fun setVisibility(view: View, visibility: Int) {
        view.visibility = visibility
    }
}
