/*
 * Stores whether the user accepted the agreement as a boolean in the app_config table, reading
 * false until it is set.
 */
package app.data.config

import app.data.prefs.PrefsStore

object AgreementPrefs {
    private const val TABLE = "app_config"
    private const val KEY_AGREED = "agreement_status"

    var agreementAccepted: Boolean
        get() = PrefsStore.get(TABLE).getBoolean(KEY_AGREED, false)
        set(value) { PrefsStore.get(TABLE).putBoolean(KEY_AGREED, value) }
}
