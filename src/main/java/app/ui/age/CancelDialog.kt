/*
 * Asks the user to confirm leaving. The cancel button only dismisses, while the quit button
 * dismisses and then notifies the registered close listener. The host context is cast to an
 * Activity so that the dialog's container can be passed to validateViewGroup with an extra
 * argument of 1. This differs from the age dialog, which makes the same call without that
 * argument.
 */
package app.ui.age

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.permission.validateViewGroup
import camera.ui.common.dialog.BasePermissionDialog
import com.xd.camera.sweetbud.R

class CancelDialog(context: Context) : BasePermissionDialog(context) {
    // layout resource id
    private val layoutRes = R.layout.dialog_cancel

    var hostContext: Context
    private var closeListener: OnCloseListener? = null

    /** Told when the user confirms leaving (bt_quit). */
    fun interface OnCloseListener {
        fun onClose()
    }

    fun setOnCloseListener(listener: OnCloseListener?) {
        closeListener = listener
    }

    override fun layoutId(): Int {
        return layoutRes
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        (hostContext as Activity?)?.let { activity ->
            activity.validateViewGroup(findViewById<FrameLayout>(R.id.fl_container), 1)
        }
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.bt_quit).setOnClickListener {
            // Dismisses first, so the listener is told only after the dialog has been asked to
            // close; with no listener set, quit just closes it.
            dismiss()
            closeListener?.onClose()
        }
    }

    init {
        this.hostContext = context
    }

    override fun headerView(): Void? {
        return null
    }

    override fun footerView(): Void? {
        return null
    }

    override fun dimAmount(): Float {
        return 0.8f
    }
}
