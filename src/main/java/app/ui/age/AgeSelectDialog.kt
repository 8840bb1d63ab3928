/*
 * Shows a wheel of ages in a dialog and reports the chosen age to a listener when the user
 * confirms. The wheel's selection callback keeps selectedAge current, and the confirm button
 * passes that value to the listener before dismissing. Cancel dismisses without reporting
 * anything. selectIndex looks the wheel up in the dialog's layout, so it only works once that
 * layout exists.
 */
package app.ui.age

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.permission.validateViewGroup
import camera.ui.common.dialog.BasePermissionDialog
import com.sollario.fjhfjr.uidkke.hhomsee.vidiide.WheelView
import com.xd.camera.sweetbud.R

class AgeSelectDialog(context: Context) : BasePermissionDialog(context) {
    // layout resource id
    private val layoutRes = R.layout.dialog_age_select

    fun interface OnAgeSelectedListener {
        fun onAgeSelected(age: Int)
    }

    /**
     * Labels 5 through 70 inclusive, 66 entries, so with this default list index i means age i +
     * 5.
     */
    var ages: List<String> = (5..70).map { it.toString() }
    var hostContext: Context
    var listener: OnAgeSelectedListener? = null
    /**
     * Matches the first default label, so confirming without moving the wheel reports 5.
     */
    var selectedAge = 5

    init {
        this.hostContext = context
    }

    fun setOnAgeSelectedListener(listener: OnAgeSelectedListener?) {
        this.listener = listener
    }

    override fun layoutId(): Int {
        return layoutRes
    }

    override fun initView() {
        (hostContext as Activity?)?.let { activity ->
            activity.validateViewGroup(findViewById<FrameLayout>(R.id.fl_container))
        }
        val scrollAgeSelectAge: WheelView = findViewById(R.id.scroll_age_select_age)
        scrollAgeSelectAge.setItems(ages)
        scrollAgeSelectAge.setOnWheelViewListener(object : WheelView.OnWheelViewListener {
            override fun onSelected(selectedIndex: Int, item: String) {
                // Replacing ages with labels that are not whole numbers makes toInt throw here.
                selectedAge = item.toInt()
            }
        })
        findViewById<TextView>(R.id.tv_age_select_sure).setOnClickListener {
            listener?.onAgeSelected(selectedAge)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_age_select_cancel).setOnClickListener {
            dismiss()
        }
    }

    /**
     * The index is a position in ages, so with the default list index 10 selects age 15.
     */
    fun selectIndex(index: Int) {
        findViewById<WheelView>(R.id.scroll_age_select_age).setSelection(index)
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
