package shared.dialog.core.common

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/** A dialog built as a white padded column: a centred title, the dialog's own views, then a row of text buttons. */
abstract class PanelDialog(context: Context) : Dialog(context) {
    protected val pad get() = (16 * context.resources.displayMetrics.density).toInt()

    /** Shows the column; each button is (label, colour, action) and shares the row equally. */
    protected fun setPanel(title: String, titleSize: Float, views: List<View>, vararg buttons: Triple<String, String, () -> Unit>) {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(pad, pad, pad, pad)
        root.setBackgroundColor(Color.WHITE)
        val titleView = TextView(context)
        titleView.text = title
        titleView.setTextColor(Color.parseColor("#212121"))
        titleView.textSize = titleSize
        titleView.gravity = Gravity.CENTER
        root.addView(titleView)
        views.forEach { root.addView(it) }
        val row = LinearLayout(context)
        for ((label, color, action) in buttons) {
            val view = TextView(context)
            view.text = label
            view.setTextColor(Color.parseColor(color))
            view.textSize = 16f
            view.gravity = Gravity.CENTER
            view.setPadding(0, 24, 0, 24)
            view.setOnClickListener { action() }
            row.addView(view, LinearLayout.LayoutParams(0, -2, 1f))
        }
        root.addView(row)
        setContentView(root)
    }
}
