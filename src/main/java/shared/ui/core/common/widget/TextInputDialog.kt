package shared.ui.core.common.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/** Asks for one line of text under a title; "确定" with non-blank text hands it to the listener and closes. */
class TextInputDialog(context: Context, private val title: String) : Dialog(context) {
    private var listener: OnConfirmListener? = null
    lateinit var input: EditText

    fun setOnConfirmListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(pad, pad, pad, pad)
        root.setBackgroundColor(Color.WHITE)
        val titleView = TextView(context)
        titleView.text = title
        titleView.setTextColor(Color.parseColor("#212121"))
        titleView.textSize = 17f
        titleView.gravity = Gravity.CENTER
        root.addView(titleView)
        input = EditText(context)
        input.isSingleLine = true
        input.setTextColor(Color.parseColor("#212121"))
        root.addView(input)
        val buttons = LinearLayout(context)
        buttons.addView(button("取消", "#757575") { dismiss() }, LinearLayout.LayoutParams(0, -2, 1f))
        buttons.addView(button("确定", "#288DFF") {
            val content = input.text.toString()
            if (content.isNotBlank()) {
                dismiss()
                listener?.onConfirm(content)
            }
        }, LinearLayout.LayoutParams(0, -2, 1f))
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
        view.setOnClickListener { action() }
        return view
    }

    interface OnConfirmListener {
        fun onConfirm(content: String)
    }
}
