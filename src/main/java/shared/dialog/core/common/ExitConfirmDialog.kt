package shared.dialog.core.common

import android.content.Context
import android.os.Bundle
import android.widget.Space

/**
 * Asks before leaving an editor. type is the caller's feature number (the screen it offers on
 * confirm). Either button closes the dialog, then tells the listener which one was pressed.
 */
class ExitConfirmDialog(context: Context, val type: Int) : PanelDialog(context) {
    private var listener: OnDialogListener? = null

    fun setOnDialogListener(listener: OnDialogListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A spacer under the message, as tall as the panel's padding.
        setPanel("确定退出编辑吗？", 16f, listOf(Space(context).apply { minimumHeight = pad }),
            Triple("退出", "#757575") { dismiss(); listener?.cancel() },
            Triple("确定", "#288DFF") { dismiss(); listener?.onConfirm() })
    }

    interface OnDialogListener {
        fun cancel()
        fun onConfirm()
    }
}
