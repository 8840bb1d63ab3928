/*
 * Displays layout_progress_dialog as a dialog. show and dismiss both run under one lock and update
 * an isShowing flag, so calling show again while the dialog is displayed does nothing. show
 * records the message and cancelability, queues removal of this instance, dismisses it if it is
 * still added, then adds it under a fixed tag. onViewCreated later puts the message into
 * tvMessage. Views found through findViewCached are memoised per id until onDestroyView.
 */
package com.app.camera.ui.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.xd.camera.sweetbud.R

internal class ProgressDialogFragment : DialogFragment() {

    @StringRes
    private var messageResId: Int? = null
    private val lock = Any()
    private var isShowing = false

    fun show(manager: FragmentManager, @StringRes messageResId: Int, cancelable: Boolean) {
        // These are set before the isShowing check, so a repeat call while shown still overwrites
        // both values, yet the visible text stays as it was.
        this.messageResId = messageResId
        isCancelable = cancelable

        synchronized(lock) {
            // A dialog already showing stays as it is; otherwise any stale instance is removed first.
            if (isShowing) return
            // The removal commit is queued rather than run at once, so isAdded can still be true
            // right after it, which the dismiss below covers.
            manager.beginTransaction().remove(this).commitAllowingStateLoss()

            try {
                if (isAdded) {
                    dismiss()
                }
                if (!isAdded) {
                    manager.beginTransaction().apply {
                        add(this@ProgressDialogFragment, "progressDialogFragment")
                        commitAllowingStateLoss()
                    }
                    isShowing = true
                }
            } catch (e: Exception) {
                // Leaving the flag false lets a later show try again after a failed add.
                isShowing = false
            }
        }
    }

    /**
     * Routes every dismiss through dismissAllowingStateLoss. show calls this while already holding
     * lock, which works because JVM monitors are reentrant.
     */
    override fun dismiss() {
        synchronized(lock) {
            try {
                super.dismissAllowingStateLoss()
                isShowing = false
            } catch (e: Exception) {
                // The dialog is still considered showing when dismissing fails
                isShowing = true
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.layout_progress_dialog, container, false)

    /**
     * messageResId is null if the system recreated the fragment instead of it being shown via
     * show, so the default hint appears then.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (findViewCached(R.id.tvMessage) as TextView).text =
            getString(messageResId ?: R.string.def_loading_progress_dialog_default_hint)
    }

    companion object {
        fun newInstance() = ProgressDialogFragment()
    }


    private var viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }


    fun clearViewCache() {
        viewCache.clear()
    }

    fun findViewCached(resId: Int): View? {
        return viewCache.getOrPut(resId) {
            // return null exits findViewCached without caching anything, so a missing view is
            // searched for again on the next call.
            view?.findViewById(resId) ?: return null
        }
    }

}
