package lib.view.util

import android.widget.ImageView

/** View helpers: a view's background from a drawable or mipmap resource id. */
object ViewHelper {
    fun setBackgroundRes(view: ImageView, resId: Int) {
        view.setBackgroundResource(resId)
    }
}
