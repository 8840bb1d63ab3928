package common.ui.widget

import android.content.res.ColorStateList
import android.widget.CompoundButton

/** Tints the button mark (radio circle / check box) of a compound button. */
fun CompoundButton.setTint(color: Int) {
    buttonTintList = ColorStateList.valueOf(color)
}
