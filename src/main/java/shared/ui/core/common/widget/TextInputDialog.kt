/*
 * Builds a PanelDialog in onCreate whose only body view is a single-line EditText, with a cancel
 * and a confirm button below it. Confirm reads the field, ignores blank text (spaces alone count
 * as blank), and otherwise dismisses the dialog before handing the text to the listener.
 */
package shared.ui.core.common.widget

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.widget.EditText
import shared.dialog.core.common.PanelDialog

/** Asks for one line of text under a title; "确定" with non-blank text hands it to the listener and closes. */
class TextInputDialog(context: Context, private val title: String) : PanelDialog(context) {
    private var listener: OnConfirmListener? = null
    /**
     * Assigned only in onCreate, so reading it before the dialog is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var input: EditText

    fun setOnConfirmListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        input = EditText(context)
        input.isSingleLine = true
        input.setTextColor(Color.parseColor("#212121"))
        setPanel(title, 17f, listOf(input),
            Triple("取消", "#757575") { dismiss() },
            Triple("确定", "#288DFF") {
                val content = input.text.toString()
                if (content.isNotBlank()) {
                    dismiss()
                    // The listener is read at click time; if it is null, the dialog still closes
                    // but the text goes nowhere.
                    listener?.onConfirm(content)
                }
            })
    }

    interface OnConfirmListener {
        fun onConfirm(content: String)
    }
}
