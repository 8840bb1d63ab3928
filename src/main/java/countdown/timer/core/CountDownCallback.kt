package countdown.timer.core

/** What a countdown reports: each tick with the time left (ms), the end, or a stop before the end. */
abstract class CountDownCallback {
    abstract fun onTick(millisUntilFinished: Long)
    abstract fun onFinish()
    abstract fun onCancel()
}
