/*
 * Runs at most one CountDownTimer at a time and forwards its events to the callback given to
 * start.
 */
package common.timer.countdown.widget

import android.os.CountDownTimer
import countdown.timer.core.CountDownCallback

/** A countdown of millisInFuture ms ticking every interval ms; start runs it (again), stop cancels it. */
class PhotoCountdownTimer(private val millisInFuture: Long, private val interval: Long) {
    /**
     * This is null when idle and set only between start and the finish or stop that follows.
     */
    private var timer: CountDownTimer? = null
    private var callback: CountDownCallback? = null

    fun start(callback: CountDownCallback) {
        // A running countdown is stopped first, so a restart reports onCancel to the previous
        // callback.
        stop()
        this.callback = callback
        timer = object : CountDownTimer(millisInFuture, interval) {
            override fun onTick(millisUntilFinished: Long) = callback.onTick(millisUntilFinished)
            override fun onFinish() {
                // The timer is cleared before onFinish, so a later stop reports no cancel for a
                // countdown that has already ended.
                timer = null
                callback.onFinish()
            }
        }.start()
    }

    fun stop() {
        timer?.let {
            it.cancel()
            timer = null
            callback?.onCancel()
        }
    }
}
