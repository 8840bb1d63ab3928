/*
 * Binds click handlers through RxView with throttleFirst. The first click in each window reaches
 * the ClickAction, and the rest are dropped until the window ends. bindClick uses a fixed 2-second
 * window, and bindClickWithInterval takes its window in milliseconds.
 */
package app.core.utils

import android.view.View

import com.jakewharton.rxbinding.view.RxView

import rx.functions.Action1

import java.util.concurrent.TimeUnit

object ViewClickHelper {
    fun bindClick(view: View, onEvent: ClickAction) {
        RxView.clicks(view) //2 秒节流
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe(Action1<Void> { dispatchThrottledClick(onEvent, it) })
    }

    /**
     * The interval is in milliseconds, so 500 lets at most one click through every half second.
     */
    fun bindClickWithInterval(view: View, interval: Long, onEvent: ClickAction) {
        RxView.clicks(view)
            .throttleFirst(interval, TimeUnit.MILLISECONDS)
            .subscribe(Action1<Void> { dispatchClick(onEvent, it) })
    }
    interface ClickAction {
        fun onClick();
    }
    private fun dispatchThrottledClick(onEvent: ClickAction, v: Void?) {
        onEvent.onClick()
    }

    private fun dispatchClick(onEvent: ClickAction, v: Void?) {
        onEvent.onClick()
    }

}
