package app.core.event

/**
 * EventBus message carrying the outcome of a background job by tag ("to_finish" / "to_error").
 */
class StatusEvent(val tag: String) {
    companion object {
        fun create(tag: String): StatusEvent = StatusEvent(tag)
    }
}
