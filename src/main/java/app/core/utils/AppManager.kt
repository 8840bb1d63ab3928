/*
 * Holds one process-wide list of activities so a live activity can be found by its class.
 */
package app.core.utils

import android.app.Activity

/** Registry of the live activities (added on create, removed on destroy). */
class AppManager private constructor() {
    private val activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        // Adding the same activity twice still leaves one entry.
        if (!activities.contains(activity)) activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * Matches the exact class, not subclasses, and prefers the newest entry; null when none is
     * listed.
     */
    fun getActivity(cls: Class<out Activity>): Activity? = activities.lastOrNull { it.javaClass == cls }

    companion object {
        private val INSTANCE = AppManager()

        @JvmStatic
        fun getInstance(): AppManager = INSTANCE
    }
}
