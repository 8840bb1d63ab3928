package camera.ui.common.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout

/**
 * Base of the app's small centred dialogs: shows [layoutId] between an optional header and footer view, dims the
 * screen behind by [dimAmount], then lets the subclass bind its views in [setupView].
 * Subclasses override either the property form (layoutId, headerView, footerView, dimAmount, setupView) or the
 * function form (layoutId(), headerView(), footerView(), dimAmount(), initView()); each property defaults to its
 * function.
 */
abstract class BasePermissionDialog(context: Context) : Dialog(context) {
    open val layoutId: Int get() = layoutId()
    open val headerView: Any? get() = headerView()
    open val footerView: Any? get() = footerView()
    open val dimAmount: Float get() = dimAmount()

    open fun layoutId(): Int = 0
    open fun headerView(): Any? = null
    open fun footerView(): Any? = null
    open fun dimAmount(): Float = 0.5f
    open fun initView() {}
    open fun setupView() = initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        (headerView as? View)?.let { root.addView(it) }
        LayoutInflater.from(context).inflate(layoutId, root, true)
        (footerView as? View)?.let { root.addView(it) }
        setContentView(root)
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setDimAmount(dimAmount)
        }
        setupView()
    }
}
