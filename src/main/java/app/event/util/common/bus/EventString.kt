package app.event.util.common.bus

/**
 * EventBus message named by an id (e.g. "setCallPhone" after a call-screen video is chosen).
 */
class EventString(val id: String) {
    companion object {
        fun create(id: String): EventString = EventString(id)
    }
}
