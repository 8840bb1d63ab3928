package app.ui.dialog.permission

import android.app.Dialog
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.xd.camera.sweetbud.R

/** Explains why a permission is needed before the system asks; confirm goes on to the request. */
class PermissionDialog(activity: FragmentActivity) : Dialog(activity) {
    private var listener: OnPermissionListener? = null

    init {
        setContentView(R.layout.dialog_permission_explain)
        findViewById<TextView>(R.id.tv_permission_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_permission_confirm).setOnClickListener {
            dismiss()
            listener?.onConfirm()
        }
        showTip(0)
    }

    fun setListener(listener: OnPermissionListener) {
        this.listener = listener
    }

    /** 1 camera, 2 location, 3 local videos, anything else storage for pictures. */
    fun showTip(type: Int) {
        findViewById<TextView>(R.id.tv_permission_content).text = when (type) {
            1 -> "需要相机权限，用于拍照和预览"
            2 -> "需要定位权限，用于在水印上显示位置"
            3 -> "需要存储权限，用于读取本地视频"
            else -> "需要存储权限，用于读取和保存图片"
        }
    }

    interface OnPermissionListener {
        fun onConfirm()
    }
}
