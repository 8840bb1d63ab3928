package com.valbeto.fhdjdje.model

/** Asks the app backend for the newest version of this app. */
class UpdateRequest {
    var appSource: String = ""
    var appVersion: String = ""
}
