package ext.view.utils

import android.view.View

object ViewUtils {
    /** Sets a drawable or colour resource as the view's background. */
    fun setBackgroundRes(view: View, resId: Int) {
        view.setBackgroundResource(resId)
    }
}
