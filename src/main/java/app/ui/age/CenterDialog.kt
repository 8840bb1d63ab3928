/*
 * Shows the dialog_center layout centred at its content size. Back presses and outside touches are
 * both disabled, so whoever shows it has to call dismiss.
 */
package app.ui.age

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import com.xd.camera.sweetbud.R

class CenterDialog(context: Context?) :
    Dialog(context!!, R.style.EffectsCenterDialog) {
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.dialog_center)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val window = this.window!!
        val attributes = window.attributes
        attributes.gravity = Gravity.CENTER
        attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.setupContent()
    }
    /**
     * Empty hook run as the last step of onCreate.
     */
    fun setupContent() {}
}
