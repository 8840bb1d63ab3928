package common.app.lib.core.support

import android.app.Activity
import android.app.AlertDialog

/**
 * Yes/no dialog. Type 0 asks to apply the chosen video as the call-screen video; type 1 says the
 * permissions it needs were not granted. The listener runs on confirm.
 */
class ConfirmDialog(private val activity: Activity, private val type: Int = 0) {

    interface Listener {
        fun onConfirm()
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun show() {
        AlertDialog.Builder(activity)
            .setMessage(if (type == 1) "未获得所需权限，无法设置来电视频" else "确定将该视频设为来电视频吗？")
            .setPositiveButton("确定") { _, _ -> listener?.onConfirm() }
            .setNegativeButton("取消", null)
            .show()
    }
}
