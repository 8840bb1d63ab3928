package com.valbeto.fhdjdje.model

/** Newest version the app backend knows of. */
class UpdateInfo {
    var versionName: String? = null
    var downloadUrl: String? = null
    var content: String? = null
    var force: Boolean = false
}
