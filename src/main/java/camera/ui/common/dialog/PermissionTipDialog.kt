/*
 * Shows a dialog telling the user that a permission is unavailable, built on BasePermissionDialog
 * with the dialog_permission_tip layout, no header or footer, and a 0.8 dim amount. permissionType
 * picks the texts: 1 for camera, 2 for storage and 3 for location; any other value leaves the
 * layout's own texts in place. setupView fills the title and the settings-path hint, which
 * includes the app name, and wires two buttons that call the listener and then close the dialog.
 * showTip changes the type and rewrites the texts of a dialog that already exists.
 */
package camera.ui.common.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.xd.camera.sweetbud.R
import com.xd.camera.sweetbud.R.id

import app.permission.validateView

class PermissionTipDialog(context: Context, var permissionType: Int) : BasePermissionDialog(context) {
    /**
     * setupView casts this to Activity, so the dialog must be built with an Activity context or
     * that cast throws ClassCastException.
     */
    var mContext: Context? = context
    /**
     * Renaming the property setter keeps it from clashing on the JVM with the explicit setListener
     * method below, which has the same signature.
     */
    @set:JvmName("assignListener")
    var listener: OnPermissionListener? = null
    fun setListener(listener: OnPermissionListener?) { this.listener = listener }
    override val layoutId: Int
        get() = R.layout.dialog_permission_tip

    override val headerView: Nothing?
        get() = null

    override val footerView: Nothing?
        get() = null

    @SuppressLint("SetTextI18n")
    override fun setupView() {
        (mContext as Activity).validateView(findViewById<FrameLayout>(id.fl_container), 1)
        // The app name is joined into the text, so a null context or resources object would print
        // the word "null" in its place.
        if (permissionType == 1) {
            findViewById<TextView>(id.permission_tip_wm_title).setText("无法使用相机")
            findViewById<TextView>(id.permission_tip_wm_content).setText("在【设置】>【应用程序】>【" + mContext?.getResources()?.getString(R.string.app_name) + "】>【权限】>【相机】中启用照相机")
        } else if (permissionType == 2) {
            findViewById<TextView>(id.permission_tip_wm_title).setText("无法使用存储权限")
            findViewById<TextView>(id.permission_tip_wm_content).setText("在【设置】>【应用程序】>【" + mContext?.getResources()?.getString(R.string.app_name) + "】>【权限】>【存储】中启用照片存储权限")
        } else if (permissionType == 3) {
            findViewById<TextView>(id.permission_tip_wm_title).setText("无法使用位置权限")
            findViewById<TextView>(id.permission_tip_wm_content).setText("在【设置】>【应用程序】>【" + mContext?.getResources()?.getString(R.string.app_name) + "】>【权限】>【位置】中启用位置权限")
        }
        // bt_cancle reports onConfirm and bt_quit reports cancel. Both call the listener before
        // closing, and both close the dialog even when no listener is set.
        findViewById<TextView>(id.bt_cancle).setOnClickListener(View.OnClickListener {
            if (listener != null) {
                listener!!.onConfirm()
            }
            dismiss()
        })
        findViewById<TextView>(id.bt_quit).setOnClickListener(View.OnClickListener {
            if (listener != null) {
                listener!!.cancel()
            }
            dismiss()
        })
    }

    interface OnPermissionListener {
        fun onConfirm()
        fun cancel()
    }

    /**
     * Uses the same texts as setupView. The safe calls skip the update when the views are not
     * found, and a type outside 1..3 only changes the stored value.
     */
    fun showTip(permissionType: Int) {
        this.permissionType = permissionType
        if (permissionType == 1) {
            findViewById<TextView>(id.permission_tip_wm_title)?.setText("无法使用相机")
            findViewById<TextView>(id.permission_tip_wm_content)?.setText("在【设置】>【应用程序】>【" + mContext?.getResources()?.getString(R.string.app_name) + "】>【权限】>【相机】中启用照相机")
        } else if (permissionType == 2) {
            findViewById<TextView>(id.permission_tip_wm_title)?.setText("无法使用存储权限")
            findViewById<TextView>(id.permission_tip_wm_content)?.setText("在【设置】>【应用程序】>【" + mContext?.resources?.getString(R.string.app_name) + "】>【权限】>【存储】中启用照片存储权限")
        } else if (permissionType == 3) {
            findViewById<TextView>(id.permission_tip_wm_title)?.setText("无法使用位置权限")
            findViewById<TextView>(id.permission_tip_wm_content)?.setText("在【设置】>【应用程序】>【" + mContext?.resources?.getString(R.string.app_name) + "】>【权限】>【位置】中启用位置权限")
        }
    }

    /**
     * Darkens the window behind the dialog at 80 percent strength.
     */
    override val dimAmount: Float
        get() = 0.8f
}
