package shared.dialog.core.common

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Asks before leaving an editor. type is the caller's feature number (the screen it offers on
 * confirm). Either button closes the dialog, then tells the listener which one was pressed.
 */
class ExitConfirmDialog(context: Context, val type: Int) : Dialog(context) {
    private var listener: OnDialogListener? = null

    fun setOnDialogListener(listener: OnDialogListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(pad, pad, pad, pad)
        root.setBackgroundColor(Color.WHITE)
        val message = TextView(context)
        message.text = "确定退出编辑吗？"
        message.setTextColor(Color.parseColor("#212121"))
        message.textSize = 16f
        message.gravity = Gravity.CENTER
        message.setPadding(0, 0, 0, pad)
        root.addView(message)
        val buttons = LinearLayout(context)
        buttons.addView(button("退出", "#757575") { listener?.cancel() }, LinearLayout.LayoutParams(0, -2, 1f))
        buttons.addView(button("确定", "#288DFF") { listener?.onConfirm() }, LinearLayout.LayoutParams(0, -2, 1f))
        root.addView(buttons)
        setContentView(root)
    }

    private fun button(label: String, color: String, action: () -> Unit): TextView {
        val view = TextView(context)
        view.text = label
        view.setTextColor(Color.parseColor(color))
        view.textSize = 16f
        view.gravity = Gravity.CENTER
        view.setPadding(0, 24, 0, 24)
        view.setOnClickListener {
            dismiss()
            action()
        }
        return view
    }

    interface OnDialogListener {
        fun cancel()
        fun onConfirm()
    }
}
