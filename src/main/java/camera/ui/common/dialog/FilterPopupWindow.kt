/*
 * Shows a dropdown popup with six checkable filter options and reports which one the user taps.
 * The constructor runs initView, which inflates popup_filter, sets the popup to wrap its content,
 * take focus and close on an outside touch, then finds the six CheckedTextViews. Each option's
 * click closes the popup first and then passes that option's number (1 to 6) to callBack. A click
 * does not move the check mark, so the owner calls selectOption with the current choice to keep
 * the marks in step, and calls showBelow to display the popup.
 */
package camera.ui.common.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.CheckedTextView
import android.widget.PopupWindow
import com.xd.camera.sweetbud.R

import androidx.core.content.ContextCompat

class FilterPopupWindow : PopupWindow {
    /**
     * Set by the owner; while it is null, tapping an option still closes the popup but reports
     * nothing.
     */
    var callBack: OnSelectListener? = null
    /**
     * These six fields are filled by initView and stay null if the layout lacks the matching id;
     * every later use of them is null-safe.
     */
    var optionView1: CheckedTextView? = null
    var optionView2: CheckedTextView? = null
    var optionView3: CheckedTextView? = null
    var optionView4: CheckedTextView? = null
    var optionView5: CheckedTextView? = null
    var optionView6: CheckedTextView? = null

    var popupView: View? = null

    /**
     * Leaves exactly one option checked: for example, 3 checks optionView3 and unchecks the other
     * five. Any value outside 1..6 matches no branch and leaves every check state as it was.
     */
    fun selectOption(option: Int) {
        when (option) {
            1 -> {
                optionView1?.isChecked = true
                optionView2?.isChecked = false
                optionView3?.isChecked = false
                optionView4?.isChecked = false
                optionView5?.isChecked = false
                optionView6?.isChecked = false
            }
            2 -> {
                optionView1?.isChecked = false
                optionView2?.isChecked = true
                optionView3?.isChecked = false
                optionView4?.isChecked = false
                optionView5?.isChecked = false
                optionView6?.isChecked = false
            }
            3 -> {
                optionView1?.isChecked = false
                optionView2?.isChecked = false
                optionView3?.isChecked = true
                optionView4?.isChecked = false
                optionView5?.isChecked = false
                optionView6?.isChecked = false
            }
            4 -> {
                optionView1?.isChecked = false
                optionView2?.isChecked = false
                optionView3?.isChecked = false
                optionView4?.isChecked = true
                optionView5?.isChecked = false
                optionView6?.isChecked = false
            }
            5 -> {
                optionView1?.isChecked = false
                optionView2?.isChecked = false
                optionView3?.isChecked = false
                optionView4?.isChecked = false
                optionView5?.isChecked = true
                optionView6?.isChecked = false
            }
            6 -> {
                optionView1?.isChecked = false
                optionView2?.isChecked = false
                optionView3?.isChecked = false
                optionView4?.isChecked = false
                optionView5?.isChecked = false
                optionView6?.isChecked = true
            }
        }
    }

    /**
     * initView runs here, so the option views and their listeners exist before any call to
     * selectOption or showBelow.
     */
    constructor(ctx: Context) : super(ctx) {
        initView(ctx)
    }

    /**
     * The isShowing guard turns repeated calls into no-ops while the popup is already visible.
     */
    fun showBelow(parent: View) {
        if (!isShowing) {
            // The offsets are in pixels. They move the popup 10 px left and up by the parent's
            // height plus 10, so a 48 px tall parent gives a y offset of -58 and the popup covers
            // the anchor instead of hanging below it.
            showAsDropDown(parent, -10,
                    -parent.height - 10)
        }
    }

    fun initView(context: Context) {
        val inflater = LayoutInflater.from(context)
        // Inflating with a null root drops the root's layout params, so the popup's size comes
        // from the width and height set below.
        popupView = inflater.inflate(R.layout.popup_filter, null, false)
        setContentView(popupView)
        // 设置动画
        setAnimationStyle(android.R.style.Animation_Dialog)
        // 设置宽高
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        isTouchable = true
        // With focus on and outside touches allowed, both a tap outside the popup and the back key
        // close it.
        isFocusable = true
        // 设置点击外部可消失
        isOutsideTouchable = true
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_filter_popup))

        optionView1 = popupView?.findViewById<CheckedTextView>(R.id.filter_option_1)
        optionView2 = popupView?.findViewById<CheckedTextView>(R.id.filter_option_2)
        optionView3 = popupView?.findViewById<CheckedTextView>(R.id.filter_option_3)
        optionView4 = popupView?.findViewById<CheckedTextView>(R.id.filter_option_4)
        optionView5 = popupView?.findViewById<CheckedTextView>(R.id.filter_option_5)
        optionView6 = popupView?.findViewById<CheckedTextView>(R.id.filter_option_6)

        // All six listeners follow the same pattern: close the popup, then report the option's
        // number. The numbers match selectOption's numbering, so a reported value can be passed
        // back to selectOption unchanged.
        optionView1?.setOnClickListener {
            dismiss()
            if (callBack != null) {
                callBack!!.onSelected(1)
            }
        }
        optionView2?.setOnClickListener {
            dismiss()
            if (callBack != null) {
                callBack!!.onSelected(2)
            }
        }
        optionView3?.setOnClickListener {
            dismiss()
            if (callBack != null) {
                callBack!!.onSelected(3)
            }
        }
        optionView4?.setOnClickListener {
            dismiss()
            if (callBack != null) {
                callBack!!.onSelected(4)
            }
        }
        optionView5?.setOnClickListener {
            dismiss()
            if (callBack != null) {
                callBack!!.onSelected(5)
            }
        }
        optionView6?.setOnClickListener {
            dismiss()
            if (callBack != null) {
                callBack!!.onSelected(6)
            }
        }
    }

    /**
     * Receives the 1-based number of the tapped option, from 1 to 6.
     */
    interface OnSelectListener {
        fun onSelected(position: Int)
    }
}
